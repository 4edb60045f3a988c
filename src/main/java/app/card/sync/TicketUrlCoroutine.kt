/*
 * Requests a sector's ticket URL, caches it and returns it; a non-zero status is thrown as
 * ApiException(status).
 */
package app.card.sync

import app.api.ApiException

suspend fun ticketUrlCoroutine(cache: TicketCache, sector: Int, ticketId: String): String {
    val ticketApi = cache.ticketApi
    val data = ticketApi.requestTicket(sector, ticketId)
    if (data.status == 0) {
        try {
            val responseData = data.data!!
            val url = responseData.url
            cache.saveTicket(sector, url, null)
            return url
        } catch (e: Exception) {
            throw ApiException(-1)
        }
    } else {
        throw ApiException(data.status)
    }
}
