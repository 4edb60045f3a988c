package app.faq

import app.account.flow.FaqListRequest
import app.account.flow.FaqRequest
import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.faq.FaqListResponseData
import ru.cyvezo.transport.api.models.faq.FaqResponseData

/** The FAQ list; status 0 with no list comes back as -1. */
class FaqListRemote(private val service: ApiService) : FaqListRequest {
    override suspend fun fetch(): ApiResponse<FaqListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}")
        val result = service.getFaqList(AppState.regionId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.list?.let { ApiResponse.result(body.status, FaqListResponseData(it)) } ?: ApiResponse.result(-1)
    }
}

/** One FAQ question; the region and question id are signed. */
class FaqRemote(private val service: ApiService) : FaqRequest {
    override suspend fun fetch(faqId: Int): ApiResponse<FaqResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}$faqId")
        val result = service.getAuthorizedFaq(AppState.regionId, faqId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.question?.let { ApiResponse.result(body.status, FaqResponseData(it)) } ?: ApiResponse.result(-1)
    }
}
