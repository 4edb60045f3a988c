package app.card.sync

import app.account.flow.PaymethodsHelperImpl
import app.api.ApiException
import ru.cyvezo.transport.api.models.ApiResponse

class CardStatusRequest(
    private val api: PaymethodsWorker,
    private val requestId: Int,
    private val key: String
) {
    suspend operator fun invoke() {
        // The cast throws ClassCastException when the helper is another implementation.
        val response: ApiResponse<*> = (api.paymethodsHelper as PaymethodsHelperImpl).submit(requestId, key)
        val statusCode = response.status
        // Any non-zero status fails the request, carrying that code.
        if (statusCode != 0) {
            throw ApiException(statusCode)
        }
    }
}
