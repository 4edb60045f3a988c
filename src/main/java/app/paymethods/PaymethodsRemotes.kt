package app.paymethods

import app.account.flow.PaymethodRemoveRequest
import app.account.flow.PaymethodsListRequest
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.api.models.paymethod.PaymethodRemoveRequestBody
import ru.cyvezo.transport.api.models.paymethod.PaymethodsListResponseData

/** The list arrives as one encrypted JSON array of payment methods. */
class PaymethodsListRemote(private val service: ApiService) : PaymethodsListRequest {
    override suspend fun fetch(): ApiResponse<PaymethodsListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}")
        val result = service.getPaymethodsList(AppState.regionId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return try {
            val json = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(body.list!!)).toString(Charsets.UTF_8)
            ApiResponse.result(body.status, PaymethodsListResponseData(Gson().fromJson(json, Array<PaymethodItem>::class.java).toList()))
        } catch (e: Exception) {
            ApiResponse.result(-1)
        }
    }
}

class PaymethodRemoveRemote(private val service: ApiService) : PaymethodRemoveRequest {
    override suspend fun remove(type: Int, id: String): ApiResponse<Unit> {
        val sign = AppUtils.sign("${AppState.regionId}$type$id")
        val result = service.removePaymethod(AppState.regionId, AppUtils.apiKey!!, sign, PaymethodRemoveRequestBody(type, id))
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        return ApiResponse.result(result.body()!!.status)
    }
}
