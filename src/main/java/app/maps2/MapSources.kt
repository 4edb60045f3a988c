package app.maps2

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.map.MapResponseData
import ru.cyvezo.transport.api.models.map.MapsListResponseData

/** One map (groups, features, service points) of a region. */
interface MapSource {
    suspend fun getMap2(mapId: Int, regionId: Int): ApiResponse<MapResponseData?>
    suspend fun getMapWithCache(mapId: Int, cacheId: Int?, cityId: Int): ApiResponse<MapResponseData?>
}

/** The list of maps of a region. */
interface MapsListSource {
    suspend fun getMaps(cityId: Int): ApiResponse<MapsListResponseData?>
    suspend fun getMapsWithCache(cityId: Int, cacheId: Int?): ApiResponse<MapsListResponseData?>
}
