package app.banners

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.banner.BannerItem
import ru.cyvezo.transport.api.models.banner.BannerResponseData
import ru.cyvezo.transport.api.models.banner.BannersListResponseData

/** The region's banners. */
interface BannersListRequest {
    suspend fun getBanners(): ApiResponse<BannersListResponseData>
}

/** One banner with its picture. */
interface BannerRequest {
    suspend fun getBanner(bannerId: Int): ApiResponse<BannerResponseData>
}

class BannersListRemote(private val service: ApiService) : BannersListRequest {
    override suspend fun getBanners(): ApiResponse<BannersListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}")
        val result = service.getAuthorizedBannersList(AppState.regionId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.list?.let { ApiResponse.result(body.status, BannersListResponseData(it)) } ?: ApiResponse.result(-1)
    }
}

/** The picture arrives as Base64 and is handed on decoded. */
class BannerRemote(private val service: ApiService) : BannerRequest {
    override suspend fun getBanner(bannerId: Int): ApiResponse<BannerResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}$bannerId")
        val result = service.getAuthorizedBanner(AppState.regionId, bannerId, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return try {
            val b = body.banner!!
            ApiResponse.result(
                body.status,
                BannerResponseData(BannerItem(b.title, b.subtitle, Base64Util.decodeBase64(b.picture), b.url, b.updated, b.map))
            )
        } catch (e: Exception) {
            ApiResponse.result(-1)
        }
    }
}
