/*
 * Fetches one map through ApiService and turns each reply into an ApiResponse. getMap2 and
 * getMapWithCache choose between a signed request (a token plus a hash of the ids) and the plain
 * requestMap call keyed by AppUtils.secretKey. All paths decode the reply the same way. Those
 * paths read flags from the shared AppState and tokens from AppUtils, so both must be set before a
 * call.
 */
package app.maps2

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.map.MapResponseData

class MapApiSource(private val apiService: ApiService) : MapSource {

    /** Получение карты д/у (с хэшированием id карты и номера региона) */
    override suspend fun getMap2(mapId: Int, regionId: Int): ApiResponse<MapResponseData?> {
        // Read once, so that the plain request is chosen only when no region refresh is pending
        // and a key reset is needed.
        val needRefreshRegion = AppState.needRefreshRegion()

        // В этом случае карта запрашивается с секретным ключом
        if (!needRefreshRegion && AppState.needsKeyReset()) {
            return requestMap(mapId, regionId, AppUtils.secretKey)
        }

        // token!! throws if AppUtils.token is null; the hashed text is the ids joined with no
        // separator, so mapId 12 and regionId 3 give "123".
        val response = apiService.getAuthorizedMap(
            mapId,
            regionId,
            AppUtils.token!!,
            AppUtils.hashKey("$mapId$regionId")
        )

        // A non-2xx reply returns its HTTP code as the status, e.g. 500, so callers get HTTP codes
        // and server statuses in one field.
        if (response.isSuccessful) {
            val body = response.body()!!
            if (body.status == 0) {
                try {
                    // A null map makes map!! throw inside the try, which is reported as status -1
                    // with no data.
                    return ApiResponse.result(body.status, MapResponseData(body.map!!))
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

    /** Получение карты д/у с кеш-идентификатором или без него */
    override suspend fun getMapWithCache(mapId: Int, cacheId: Int?, cityId: Int): ApiResponse<MapResponseData?> {
        val region = cityId

        // Проверка есть ли кэш-идешник
        if (cacheId == null || cacheId == 0) {
            return requestMap(mapId, region, AppUtils.secretKey)
        } else {
            val response = apiService.getAuthorizedMap(
                mapId,
                region,
                AppUtils.cachedToken!!,
                AppUtils.hashKeyWithCache(cacheId, "$mapId$region")
            )

            if (response.isSuccessful) {
                val body = response.body()!!
                if (body.status == 0) {
                    try {
                        return ApiResponse.result(body.status, MapResponseData(body.map!!))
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

    /** Стандартный запрос на получение карты для заданного региона */
    suspend fun requestMap(mapId: Int, regionId: Int, sk: String): ApiResponse<MapResponseData?> {
        val response = apiService.getMap(
            mapId,
            regionId,
            sk
        )

        if (response.isSuccessful) {
            // body()!! sits outside the try, so an empty 2xx body throws to the caller instead of
            // becoming -1.
            val body = response.body()!!
            if (body.status == 0) {
                try {
                    return ApiResponse.result(body.status, MapResponseData(body.map!!))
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
