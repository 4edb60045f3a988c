/*
 * Requests a ticket for the mode and uuids, throws ApiException on a nonzero status, caches the
 * uuids via saveTicket and returns the URL.
 */
package app.card.sync

import app.account.flow.TicketRequester
import app.api.ApiException

internal class TicketUrlFetch(private val owner: TicketCache, private val ticketMode: Int, private val uuids: List<String>) {
    suspend fun invoke(): String? {
        val ticketResponse = (owner.ticketHelper as TicketRequester)
            .requestTickets(ticketMode, uuids)
        if (ticketResponse.status != 0) throw ApiException(ticketResponse.status)
        try {
            // Missing data or a failed save becomes ApiException(-1).
            val ticketData = ticketResponse.data!!
            val result = ticketData.url
            owner.saveTicket(ticketMode, null, uuids)
            return result
        } catch (_: Exception) {
            throw ApiException(-1)
        }
    }
}
