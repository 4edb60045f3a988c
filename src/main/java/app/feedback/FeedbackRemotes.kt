package app.feedback

import app.account.flow.FeedbackSendRequest
import app.account.flow.FeedbackSubjectsRequest
import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.feedback.FeedbackRequestBody
import ru.cyvezo.transport.api.models.feedback.FeedbackResponseData
import ru.cyvezo.transport.api.models.feedback.FeedbackSubjectsListResponseData

class FeedbackSubjectsRemote(private val service: ApiService) : FeedbackSubjectsRequest {
    override suspend fun fetch(): ApiResponse<FeedbackSubjectsListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}")
        val result = service.getAuthorizedFeedbackSubjects(AppState.regionId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.list?.let { ApiResponse.result(body.status, FeedbackSubjectsListResponseData(it)) } ?: ApiResponse.result(-1)
    }
}

/** Sends one letter (already encoded by the caller); the server answers with its id. */
class FeedbackSendRemote(private val service: ApiService) : FeedbackSendRequest {
    override suspend fun send(message: String): ApiResponse<FeedbackResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}$message")
        val result = service.postAuthorizedFeedback(AppState.regionId, AppUtils.apiKey!!, sign, FeedbackRequestBody(message))
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.id?.let { ApiResponse.result(body.status, FeedbackResponseData(it)) } ?: ApiResponse.result(-1)
    }
}
