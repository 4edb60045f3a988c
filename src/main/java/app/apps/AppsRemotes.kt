package app.apps

import app.account.flow.AppRemoveRequest
import app.account.flow.AppsListRequest
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.app.AppItem
import ru.cyvezo.transport.api.models.app.AppRemoveRequestBody
import ru.cyvezo.transport.api.models.app.AppsListResponseData

/** The user's linked apps; the list arrives as one encrypted JSON array. */
class AppsListRemote(private val service: ApiService) : AppsListRequest {
    override suspend fun fetch(): ApiResponse<AppsListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}")
        val result = service.getAppsList(AppState.regionId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return try {
            val json = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(body.list!!)).toString(Charsets.UTF_8)
            ApiResponse.result(body.status, AppsListResponseData(Gson().fromJson(json, Array<AppItem>::class.java).toList()))
        } catch (e: Exception) {
            ApiResponse.result(-1)
        }
    }
}

class AppRemoveRemote(private val service: ApiService) : AppRemoveRequest {
    override suspend fun remove(id: String, profile: Int?): ApiResponse<Unit> {
        val sign = AppUtils.sign("${AppState.regionId}$id${profile ?: ""}")
        val result = service.removeApp(AppState.regionId, AppUtils.apiKey!!, sign, AppRemoveRequestBody(id, profile))
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        return ApiResponse.result(result.body()!!.status)
    }
}
