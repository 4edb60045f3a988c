/*
 * Fetches regions and maps from the server through two request helpers, turns map responses into
 * MapItem models, and reads or clears the MapDao cache. Statuses 0 and 7 count as success
 * everywhere except loadRegions, which accepts only 0. Most overrides switch to Dispatchers.IO and
 * hand work to loader classes and functions that receive this repository, so they can reach mapDao
 * and the internal load methods through it. Failures are handled differently by kind: list loads
 * throw ApiException, single-map loads return null, and hasTags turns any exception into false.
 */
package app.card.sync

import app.account.flow.MapsRepository
import app.account.flow.RegionsRequestHolder
import app.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.api.models.map.MapTag
import ru.cyvezo.transport.cache.map.MapDao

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
    internal suspend fun loadRegions(): List<RegionItem> {
        // Only status 0 counts as success here, unlike the map loads below, which also accept 7.
        val response = regionsHelper.regionsApi.fetchRegions()
        if (response.status != 0) {
            throw ApiException(response.status)
        }
        // A successful response without data or regions yields an empty list, not an error.
        return response.data?.regions ?: emptyList()
    }

    /**
     * Получает список карт для региона.
     *
     * @param regionId Идентификатор региона
     * @return Список карт
     * @throws ApiException При ошибке API
     */
    internal suspend fun loadMaps(regionId: Int): List<MapListItem> {
        val response = mapHelper.loadMapsList(regionId)
        // Statuses 0 and 7 are success; a null body or list then gives an empty list.
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.mapsList ?: emptyList()
    }

    /**
     * Loads one map's detail and merges it with the list entry: id, name and updated come from the
     * list item, while groups, features and tags come from the response. Any other status, or a
     * missing map body, returns null instead of throwing.
     */
    suspend fun loadMapItem(regionId: Int, m: MapListItem): MapItem? {
        val response = mapHelper.loadMap(regionId, m.id)
        if (response.status == 0 || response.status == 7) {

            val map = response.data?.map
            if (map != null) {
                return MapItem(
                    m.id,
                    m.name,
                    map.groups,
                    map.features.map {
                        // Integer flags become booleans by equality with 1, so filter 1 gives true
                        // and 0 or 2 give false.
                        MapFeature(
                            it.id,
                            it.group,
                            it.name,
                            it.filter == 1,
                            it.display == 1,
                        )
                    },
                    map.tags.map {
                        // Status is likewise true only when it equals 1.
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
     * Paged variant of loadMaps; page is passed through unchanged, null included, and the same
     * status rules apply.
     */
    internal suspend fun loadMaps(regionId: Int, page: Int?): List<MapListItem> {
        val response = mapHelper.loadMapsPage(regionId, page)
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.mapsList ?: emptyList()
    }

    /**
     * Paged counterpart of loadMapItem, with the same conversion and the same null on failure;
     * public callers reach it through loadMapItemForZoom.
     */
    internal suspend fun loadMapItem(regionId: Int, page: Int?, m: MapListItem): MapItem? {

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
        if (map.tags.isEmpty()) return LatLng(0.0, 0.0)
        // The bounds grow to cover every tag, and the center is their midpoint, so tags at (10,
        // 20) and (20, 40) give (15, 30), and a single tag gives that tag's own point.
        val boundsBuilder = LatLngBounds.Builder()
        for (tag in map.tags) {
            val point = LatLng(tag.lat, tag.lng)
            boundsBuilder.include(point)
        }
        return boundsBuilder.build().center
    }

    /**
     * Загружает список регионов.
     */
    override suspend fun RegionListLoader(regionCode: String): Any = withContext(Dispatchers.IO) {
        // Runs the region fetch on the IO dispatcher, so an ApiException from it reaches the
        // caller.
        loadRegions()
    }

    /**
     * Очищает кэш карт.
     */
    override suspend fun clearCache(regionCode: String) {
        withContext(Dispatchers.IO) {
            // Deletion runs on the IO dispatcher and covers only the given region code.
            mapDao.deleteAll(regionCode)
        }
    }

    /**
     * Проверяет, есть ли в кэше теги карты.
     */
    override suspend fun hasTags(regionId: Int, mapId: String): Boolean {
        // A null or empty tag list and any exception thrown by the DAO both yield false.
        return try {
            !mapDao.getAllTags(regionId, mapId).isNullOrEmpty()
        } catch (e: Exception) {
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
        // Maps are fetched one after another, one request each. Those whose detail fails or lacks
        // a body are dropped by mapNotNull, while an ApiException from the list load aborts the
        // whole refresh.
        loadMaps(regionId).mapNotNull { loadMapItem(regionId, it) }
    }


    /**
     * Собирает карту из закэшированных групп, фич и тегов.
     */
    override suspend fun buildMapItem(
        mapItem: MapListItem,
        tags: List<MapFeature>?,
        regionCode: String
    ): MapItem {
        // Groups, features and tags are read in sequence, each on the IO dispatcher, by helpers
        // that get this repository to reach its cache; the tags argument goes only to
        // MapTagLoader.
        val groups = withContext(Dispatchers.IO) {
            loadMapGroups(this@MapRepositoryImpl, mapItem.id, regionCode)
        }
        val features = withContext(Dispatchers.IO) {
            LoadMapFeaturesJob(this@MapRepositoryImpl, mapItem.id, regionCode).run()
        }
        val mapTags = withContext(Dispatchers.IO) {
            MapTagLoader(this@MapRepositoryImpl, mapItem.id, regionCode, tags).load()
        }
        // Identity and update time come from the list entry, content from the cache.
        return MapItem(mapItem.id, mapItem.name, groups, features, mapTags, mapItem.updated)
    }


    /** Loads the regions from the server into the cache (names, groups, weights, selected region). */
    override suspend fun refreshMap(language: String): Unit = withContext(Dispatchers.IO) {
        initRegionsWorker(this@MapRepositoryImpl, language)
    }

    /** Loads the region's maps that are not cached yet and reweights all of them. */
    override suspend fun updateMaps(regionId: Int, language: String): Unit = withContext(Dispatchers.IO) {
        mapSyncCoroutine2(regionId, language)
    }

    /** The cached maps of a region. */
    override suspend fun loadFeatures(regionId: Int, language: String): List<MapListItem> =
        withContext(Dispatchers.IO) { MapListLoader(this@MapRepositoryImpl, regionId, language).load() }

    /** The cached regions of a language. */
    override suspend fun loadTagsByName(language: String): List<RegionItem> =
        withContext(Dispatchers.IO) { app.card.sync.RegionListLoader(this@MapRepositoryImpl, language).load() }

    /**
     * Public static bridge to the internal paged loadMapItem, taking the repository explicitly.
     */
    companion object {
        /** Paged map load, for the async steps of the map sync. */
        @JvmStatic
        suspend fun loadMapItemForZoom(owner: MapRepositoryImpl, regionId: Int, page: Int?, item: MapListItem): MapItem? =
            owner.loadMapItem(regionId, page, item)
    }
}
