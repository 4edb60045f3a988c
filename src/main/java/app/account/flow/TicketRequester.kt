/*
 * Sends ticket requests for a card, either one ticket string or a list, and passes null to
 * ticketRequest for the form not used. Each call first runs checkSession(false) and returns its
 * status if it is not 0. Status 6 on a bound device leads to relogin. After that the whole method
 * repeats with the same arguments, session check included. A failed relogin's status is returned
 * in place of ticket data.
 */
package app.account.flow

import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ticket.TicketResponseData

class TicketRequester(
    private val sessionHelper: SessionHelper,
    private val ticketRequest: TicketRequest
) : RecordSink {
    override suspend fun requestTicket(cardId: Int, ticket: String): ApiResponse<TicketResponseData> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        val response = ticketRequest.request(cardId, ticket, null)
        // Status 6 while bound: log in again and repeat the request
        if (SecureSettings.isBound() && response.status == 6) {
            val relogin = sessionHelper.loginHelper.relogin()
            if (relogin.status != 0) return ApiResponse.result(relogin.status)
            return requestTicket(cardId, ticket)
        }
        return response
    }

    /**
     * Same flow as requestTicket, except the list goes as the third argument and the single ticket
     * is null.
     */
    override suspend fun requestTickets(cardId: Int, tickets: List<String>): ApiResponse<TicketResponseData> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        val response = ticketRequest.request(cardId, null, tickets)
        // Status 6 while bound: log in again and repeat the request
        if (SecureSettings.isBound() && response.status == 6) {
            val relogin = sessionHelper.loginHelper.relogin()
            if (relogin.status != 0) return ApiResponse.result(relogin.status)
            return requestTickets(cardId, tickets)
        }
        return response
    }
}
