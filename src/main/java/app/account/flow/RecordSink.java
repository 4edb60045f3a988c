/*
 * Declares two suspending ticket requests for a card id: requestTicket takes a single ticket
 * string and requestTickets takes a list of them, and both yield ApiResponse<TicketResponseData>
 * through the continuation.
 */
package app.account.flow;

public interface RecordSink {
    Object requestTicket(int cardId, String ticket, kotlin.coroutines.Continuation<? super ru.cyvezo.transport.api.models.ApiResponse<ru.cyvezo.transport.api.models.ticket.TicketResponseData>> continuation);

    Object requestTickets(int cardId, java.util.List<String> tickets, kotlin.coroutines.Continuation<? super ru.cyvezo.transport.api.models.ApiResponse<ru.cyvezo.transport.api.models.ticket.TicketResponseData>> continuation);
}
