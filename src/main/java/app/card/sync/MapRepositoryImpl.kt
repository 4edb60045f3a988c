package app.card.sync

import app.account.flow.MapsRepository
import app.account.flow.RegionsRequestHolder
import app.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.api.models.map.MapTag
import ru.cyvezo.transport.cache.map.MapDao
import ru.cyvezo.transport.cache.map.MapFeatureItemDB
import ru.cyvezo.transport.cache.map.MapGroupItemDB
import ru.cyvezo.transport.cache.map.MapItemDB
import ru.cyvezo.transport.cache.map.MapTagItemDB
import ru.cyvezo.transport.cache.map.MapTagRefItemDB
import ru.cyvezo.transport.api.models.info.RegionItem
import app.analytics2.DateFormats
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Реализация контракта [MapRepository].
 *
 */
class MapRepositoryImpl(
    private val regionsHelper: RegionsRequestHolder,
    private val mapHelper: MapsRepository,
    val mapDao: MapDao,
) : MapRepository {

    /**
     * Получает список регионов.
     *
     * @return Список регионов
     * @throws ApiException При ошибке API
     */
    private suspend fun loadRegions(): List<*> {
        val response = regionsHelper.regionsApi.fetchRegions()
        // Regions accept only status 0, while the map calls below also accept 7.
        if (response.status != 0) {
            throw ApiException(response.status)
        }
        // Missing data gives an empty list rather than an error.
        return response.data?.regions ?: emptyList()
    }

    /**
     * Получает список карт для региона.
     *
     * @param regionId Идентификатор региона
     * @return Список карт
     * @throws ApiException При ошибке API
     */
    private suspend fun loadMaps(regionId: Int): List<MapListItem> {
        val response = mapHelper.loadMapsList(regionId)
        // Status 7 is treated like success, but its payload may be absent, which gives an empty
        // list.
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.mapsList ?: emptyList()
    }

    private suspend fun loadMapItem(regionId: Int, m: MapListItem): MapItem? {
        val response = mapApiResponseOrNull@ mapHelper.loadMap(regionId, m.id)
        // Any other status, or a missing map, returns null instead of throwing, so one failed map
        // does not abort the whole batch.
        if (response.status == 0 || response.status == 7) {

            val map = response.data?.map
            if (map != null) {
                return MapItem(
                    m.id,
                    m.name,
                    map.groups,
                    map.features.map {
                        // Flags arrive as integers: only 1 becomes true, and any other value
                        // becomes false.
                        MapFeature(
                            it.id,
                            it.group,
                            it.name,
                            it.filter == 1,
                            it.display == 1,
                        )
                    },
                    map.tags.map {
                        // Only status 1 marks the tag as true.
                        MapTag(
                            it.name,
                            it.address,
                            it.description,
                            it.lat,
                            it.lng,
                            it.status == 1,
                            it.features,
                        )
                    },
                    m.updated
                )
            }
        }
        return null
    }

    /**
     * This paged variant follows the same status rule as loadMaps(regionId).
     */
    private suspend fun loadMaps(regionId: Int, page: Int?): List<MapListItem> {
        val response = mapHelper.loadMapsPage(regionId, page)
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.mapsList ?: emptyList()
    }

    /**
     * Same mapping and null rule as loadMapItem(regionId, m), but the map is fetched for the given
     * page.
     */
    private suspend fun loadMapItem(regionId: Int, page: Int?, m: MapListItem): MapItem? {

        val response = mapHelper.loadMapPage(regionId, page, m.id)

        if (response.status == 0 || response.status == 7) {

            val map = response.data?.map
            if (map != null) {
                return MapItem(
                    m.id,
                    m.name,
                    map.groups,
                    map.features.map {
                        MapFeature(
                            it.id,
                            it.group,
                            it.name,
                            it.filter == 1,
                            it.display == 1,
                        )
                    },
                    map.tags.map {
                        MapTag(
                            it.name,
                            it.address,
                            it.description,
                            it.lat,
                            it.lng,
                            it.status == 1,
                            it.features,
                        )
                    },
                    m.updated
                )
            }
        }
        return null
    }


    /**
     * Рассчитывает центр карты по границам, охватывающим все теги.
     * Если тегов нет — возвращает (0,0).
     */
    override fun getMapCenter(map: MapItem): LatLng {
        // LatLngBounds.Builder.build() throws when no point was included, so an empty tag list
        // returns (0,0) before building.
        if (map.tags.isEmpty()) return LatLng(0.0, 0.0)
        val boundsBuilder = LatLngBounds.Builder()
        for (tag in map.tags) {
            val point = LatLng(tag.lat, tag.lng)
            boundsBuilder.include(point)
        }
        // This is the bounding-box center, not the mean of points: tags at (10,30), (10,32) and
        // (20,40) give (15,35).
        return boundsBuilder.build().center
    }

    /**
     * Загружает список регионов.
     */
    override suspend fun RegionListLoader(regionCode: String): Any = withContext(Dispatchers.IO) {
        loadRegions()
    }

    /**
     * Очищает кэш карт.
     */
    override suspend fun clearCache(regionCode: String) {
        withContext(Dispatchers.IO) {
            mapDao.deleteAll(regionCode)
        }
    }

    /**
     * Проверяет, есть ли в кэше теги карты.
     */
    override suspend fun hasTags(regionId: Int, mapId: String): Boolean {
        return try {
            // A null result and an empty result both count as no tags.
            !mapDao.getAllTags(regionId, mapId).isNullOrEmpty()
        } catch (e: Exception) {
            // Any DAO failure also reads as no tags, so callers cannot tell an error from an empty
            // cache.
            false
        }
    }


    /**
     * Загружает карты региона с полными данными.
     */
    override suspend fun refreshMap(
        regionId  : Int,
        regionCode: String
    ): Any = withContext(Dispatchers.IO) {
        // Maps load one after another. A failed list load throws, while maps whose details fail
        // are dropped.
        loadMaps(regionId).mapNotNull { loadMapItem(regionId, it) }
    }


    /**
     * Собирает карту из закэшированных групп, фич и тегов.
     */
    override suspend fun buildMapItem(
        mapItem: MapListItem,
        tags: List<String>,
        regionCode: String
    ): MapItem {
        // The three reads run in sequence, each on the IO dispatcher.
        val groups = withContext(Dispatchers.IO) {
            mapDao.getAllGroups(mapItem.id, regionCode)
        }
        val features = withContext(Dispatchers.IO) {
            mapDao.getAllFeatures(mapItem.id, regionCode)
        }
        val mapTags = withContext(Dispatchers.IO) {
            // tags is passed only to the tag query. Groups and features are read for the whole
            // map.
            mapDao.getTags(mapItem.id, regionCode, tags)
        }
        return MapItem(mapItem.id, mapItem.name, groups, features, mapTags, mapItem.updated)
    }


    // ---- Regions and maps through the map cache (the loaders' names) ----

    /** Loads the region list from the backend into the cache for the language. */
    suspend fun refreshMap(language: String) = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        val regions = loadRegions() as List<RegionItem>
        mapDao.addNewAndremoveAllNotActualRegions(regions, language)
    }

    /**
     * The regions of the language from the cache, lightest weight first; when none are cached
     * they are loaded from the backend.
     */
    suspend fun loadTagsByName(language: String): List<RegionItem> = withContext(Dispatchers.IO) {
        val stored = mapDao.getAllRegions(language)
        if (stored.isEmpty()) {
            @Suppress("UNCHECKED_CAST")
            loadRegions() as List<RegionItem>
        } else {
            stored.sortedBy { it.weight }.map { RegionItem(it.id, it.name, it.batch) }
        }
    }

    /** The maps (cities) of a region cached for the language, or from the backend when none are cached. */
    suspend fun loadFeatures(regionId: Int, language: String): List<MapListItem> = withContext(Dispatchers.IO) {
        val stored = mapDao.getAllMaps(regionId, language)
        if (stored.isEmpty()) {
            loadMaps(regionId)
        } else {
            val format = SimpleDateFormat(DateFormats.getDatePattern())
            stored.sortedBy { it.weight }.map { MapListItem(it.id, it.name, format.format(Date(it.updated))) }
        }
    }

    /**
     * Loads every map of the region with its groups, features and tags and writes them to the
     * cache; maps gone from the server or with another update stamp are removed.
     */
    suspend fun updateMaps(regionId: Int, language: String) = withContext(Dispatchers.IO) {
        val maps = loadMaps(regionId)
        mapDao.removeAllNotActualMaps(maps, regionId, language)
        for (listItem in maps) {
            val item = loadMapItem(regionId, listItem) ?: continue
            storeMap(regionId, language, item)
        }
    }

    /** Region change: the maps of the region are loaded into the cache (the city is kept by the caller). */
    suspend fun syncMaps(regionId: Int, cityId: Int, language: String) = updateMaps(regionId, language)

    private suspend fun storeMap(regionId: Int, language: String, item: MapItem) {
        val updated = try {
            SimpleDateFormat(DateFormats.getDatePattern()).parse(item.updated)?.time ?: -1L
        } catch (e: ParseException) {
            -1L
        }
        mapDao.removeNotUpdatedMaps(item.id, regionId, language, updated)
        val mid = mapDao.insertMap(MapItemDB(item.id, item.name, language, updated, regionId, 0))
        val groupRows = HashMap<Int, Long>()
        for (group in item.groups) {
            groupRows[group.id] = mapDao.insertGroup(MapGroupItemDB(group.id, group.name, mid))
        }
        val featureRows = HashMap<Int, Long>()
        for (feature in item.features) {
            featureRows[feature.id] = mapDao.insertFeature(
                MapFeatureItemDB(feature.id, feature.name, feature.filter, feature.display, feature.group, groupRows[feature.group] ?: 0L)
            )
        }
        for (tag in item.tags) {
            val tid = mapDao.insertTag(
                MapTagItemDB(tag.name, tag.address, tag.description ?: "", tag.lat, tag.lng, tag.status, mid)
            )
            val refs = tag.features.mapNotNull { featureRows[it] }.map { MapTagRefItemDB(tid, it) }
            if (refs.isNotEmpty()) mapDao.insertTagRefs(refs)
        }
    }
}
