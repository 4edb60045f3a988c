package app.card.sync

import com.google.android.gms.maps.model.LatLng
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapListItem

/** Maps of the regions: loaded from the backend and kept in the map cache. */
interface MapRepository {
    fun getMapCenter(map: MapItem): LatLng
    suspend fun RegionListLoader(regionCode: String): Any
    suspend fun clearCache(regionCode: String)
    suspend fun hasTags(regionId: Int, mapId: String): Boolean
    suspend fun refreshMap(regionId: Int, regionCode: String): Any
    suspend fun buildMapItem(mapItem: MapListItem, tags: List<MapFeature>?, regionCode: String): MapItem
    suspend fun refreshMap(language: String)
    suspend fun updateMaps(regionId: Int, language: String)
    suspend fun loadFeatures(regionId: Int, language: String): List<MapListItem>
    suspend fun loadTagsByName(language: String): List<RegionItem>
}
