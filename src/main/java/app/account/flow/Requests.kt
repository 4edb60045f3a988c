package app.account.flow

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.app.AppsListResponseData
import ru.cyvezo.transport.api.models.faq.FaqListResponseData
import ru.cyvezo.transport.api.models.faq.FaqResponseData
import ru.cyvezo.transport.api.models.feedback.FeedbackResponseData
import ru.cyvezo.transport.api.models.feedback.FeedbackSubjectsListResponseData
import ru.cyvezo.transport.api.models.paymethod.PaymethodsListResponseData
import ru.cyvezo.transport.api.models.ticket.TicketResponseData

/** The FAQ list of the region. */
interface FaqListRequest {
    suspend fun fetch(): ApiResponse<FaqListResponseData>
}

/** One FAQ question. */
interface FaqRequest {
    suspend fun fetch(faqId: Int): ApiResponse<FaqResponseData>
}

/** A ticket link: one ticket, or a list of ticket ids, for the given mode. */
interface TicketRequest {
    suspend fun request(mode: Int, ticket: String?, tickets: List<*>?): ApiResponse<TicketResponseData>
}

/** The user's payment methods and their removal. */
interface PaymethodsListRequest {
    suspend fun fetch(): ApiResponse<PaymethodsListResponseData>
}

interface PaymethodRemoveRequest {
    suspend fun remove(type: Int, id: String): ApiResponse<Unit>
}

/** The user's linked apps (devices) and their removal. */
interface AppsListRequest {
    suspend fun fetch(): ApiResponse<AppsListResponseData>
}

interface AppRemoveRequest {
    suspend fun remove(id: String, profile: Int?): ApiResponse<Unit>
}

/** Feedback subjects and sending a feedback letter. */
interface FeedbackSubjectsRequest {
    suspend fun fetch(): ApiResponse<FeedbackSubjectsListResponseData>
}

interface FeedbackSendRequest {
    suspend fun send(message: String): ApiResponse<FeedbackResponseData>
}

/** Payment methods behind the session check. */
interface PaymethodsHelper {
    suspend fun loadPaymethods(): ApiResponse<PaymethodsListResponseData>
}

/** Linked apps behind the session check. */
interface CardApiProvider {
    suspend fun getAppsList(): ApiResponse<AppsListResponseData>
}

/** Feedback behind the session check. */
interface FeedbackHelper {
    suspend fun loadSubjects(): ApiResponse<FeedbackSubjectsListResponseData>
}

/** Tickets behind the session check (TicketRequester). */
typealias TicketHelper = RecordSink
