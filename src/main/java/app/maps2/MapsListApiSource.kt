/*
 * Fetches the list of maps for a city with the same three-way choice as the single-map source:
 * getMaps and getMapsWithCache pick either a signed request or the plain requestMaps call keyed by
 * AppUtils.secretKey. Each path maps a reply to ApiResponse in the same way. Status 0 with a list
 * gives data, and any other status is passed on. A missing list gives -1, and a failed HTTP call
 * gives its HTTP code.
 */
package app.maps2

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.map.MapsListResponseData

class MapsListApiSource(private val apiService: ApiService) : MapsListSource {

    override suspend fun getMaps(cityId: Int): ApiResponse<MapsListResponseData?> {
        // В этом случае список запрашивается для текущего города с секретным ключом
        if (!AppState.needRefreshRegion() && AppState.needsKeyReset()) {
            return requestMaps(AppState.cityId, AppUtils.secretKey)
        }

        // Signed with AppUtils.token, which must be non-null, and a hash of the city id as text,
        // e.g. "42" for city 42.
        val response = apiService.getAuthorizedMapsList(
            cityId,
            AppUtils.token!!,
            AppUtils.hashKey("$cityId")
        )

        if (response.isSuccessful) {
            val body = response.body()!!
            if (body.status == 0) {
                try {
                    return ApiResponse.result(body.status, MapsListResponseData(body.list!!))
                } catch (e: Exception) {
                    return ApiResponse.result(-1)
                }
            } else {
                return ApiResponse.result(body.status)
            }
        } else {
            return ApiResponse.result(response.code())
        }
    }

    override suspend fun getMapsWithCache(cityId: Int, cacheId: Int?): ApiResponse<MapsListResponseData?> {
        // Проверка есть ли кэш-идешник
        if (cacheId == null || cacheId == 0) {
            return requestMaps(cityId, AppUtils.secretKey)
        } else {
            val response = apiService.getAuthorizedMapsList(
                cityId,
                AppUtils.cachedToken!!,
                AppUtils.hashKeyWithCache(cacheId, "$cityId")
            )

            if (response.isSuccessful) {
                val body = response.body()!!
                if (body.status == 0) {
                    try {
                        return ApiResponse.result(body.status, MapsListResponseData(body.list!!))
                    } catch (e: Exception) {
                        return ApiResponse.result(-1)
                    }
                } else {
                    return ApiResponse.result(body.status)
                }
            } else {
                return ApiResponse.result(response.code())
            }
        }
    }

    suspend fun requestMaps(cityId: Int, sk: String): ApiResponse<MapsListResponseData?> {
        val response = apiService.getMapsList(
            cityId,
            sk
        )

        if (response.isSuccessful) {
            // An empty body with a 2xx code throws here, outside the try, instead of yielding -1.
            val body = response.body()!!
            if (body.status == 0) {
                try {
                    return ApiResponse.result(body.status, MapsListResponseData(body.list!!))
                } catch (e: Exception) {
                    return ApiResponse.result(-1)
                }
            } else {
                return ApiResponse.result(body.status)
            }
        } else {
            // A 404 reply, for example, returns status 404 with no data.
            return ApiResponse.result(response.code())
        }
    }
}
