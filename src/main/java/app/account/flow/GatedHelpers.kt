package app.account.flow

import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.app.AppsListResponseData
import ru.cyvezo.transport.api.models.feedback.FeedbackMessageItem
import ru.cyvezo.transport.api.models.feedback.FeedbackResponseData
import ru.cyvezo.transport.api.models.feedback.FeedbackSubjectsListResponseData
import ru.cyvezo.transport.api.models.paymethod.PaymethodsListResponseData

/**
 * Runs one request behind the session check. Status 6 while bound means the session went stale:
 * log in again and repeat, until the login fails or another status comes back.
 */
internal suspend fun <T> SessionHelper.gated(request: suspend () -> ApiResponse<T>): ApiResponse<T> {
    while (true) {
        val session = checkSession(true)
        if (session.status != 0) return ApiResponse.result(session.status)
        val response = request()
        if (!SecureSettings.isBound() || response.status != 6) return response
        val relogin = loginHelper.relogin()
        if (relogin.status != 0) return ApiResponse.result(relogin.status)
    }
}

/** Payment methods: the list, and removal of one method (type and id). */
class CryptoSource(
    private val sessionHelper: SessionHelper,
    private val listRequest: PaymethodsListRequest,
    private val removeRequest: PaymethodRemoveRequest
) : PaymethodsHelper {
    override suspend fun loadPaymethods(): ApiResponse<PaymethodsListResponseData> =
        sessionHelper.gated { listRequest.fetch() }

    suspend fun submit(type: Int, id: String): ApiResponse<Unit> =
        sessionHelper.gated { removeRequest.remove(type, id) }
}

/** Linked apps (devices): the list, and removal of one app. */
class CardApi(
    private val sessionHelper: SessionHelper,
    private val listRequest: AppsListRequest,
    private val removeRequest: AppRemoveRequest
) : CardApiProvider {
    override suspend fun getAppsList(): ApiResponse<AppsListResponseData> =
        sessionHelper.gated { listRequest.fetch() }

    suspend fun removeApp(id: String, profile: Int?): ApiResponse<Unit> =
        sessionHelper.gated { removeRequest.remove(id, profile) }

    /** Removal by the numeric app id of the list items. */
    suspend fun checkStatus(appId: Int, profile: Int?): ApiResponse<Unit> = removeApp(appId.toString(), profile)
}

/** Feedback: the subjects list, and a letter with an optional photo. */
class CryptoRepository(
    private val sessionHelper: SessionHelper,
    private val sendRequest: FeedbackSendRequest,
    private val subjectsRequest: FeedbackSubjectsRequest
) : FeedbackHelper {
    override suspend fun loadSubjects(): ApiResponse<FeedbackSubjectsListResponseData> =
        sessionHelper.gated { subjectsRequest.fetch() }

    /** The letter travels as encrypted JSON; an empty attachment sends no photo. */
    suspend fun send(subject: String, message: String, contact: String, email: String, attachment: ByteArray): ApiResponse<FeedbackResponseData> {
        val item = FeedbackMessageItem(
            text = message,
            email = email.ifEmpty { null },
            number = contact.ifEmpty { null },
            subject = subject,
            photo = if (attachment.isEmpty()) null else ByteCodec.toBase64(attachment)
        )
        val encoded = ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(Base64Util.toUtf8Bytes(Gson().toJson(item))))
        return sessionHelper.gated { sendRequest.send(encoded) }
    }
}

/** The payment-methods source under the name the card and DI code use. */
typealias PaymethodsHelperImpl = CryptoSource

/** The feedback source under the name the card and DI code use. */
typealias FeedbackRepository = CryptoRepository
