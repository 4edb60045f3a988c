/*
 * Synchronizes the cached maps of one region with the list loaded for it. Stale maps are removed
 * first. Maps whose ids are not yet cached are then fetched in parallel through applyRegionItem
 * and written with their groups, features, tags and tag-to-feature links. Every loaded map gets
 * its list position as its weight. Finally, the saved city and the maps flag are brought in line
 * with the loaded list.
 */
package app.card.sync

import app.analytics2.AppState
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.cache.map.MapFeatureItemDB
import ru.cyvezo.transport.cache.map.MapGroupItemDB
import ru.cyvezo.transport.cache.map.MapItemDB
import ru.cyvezo.transport.cache.map.MapTagItemDB
import ru.cyvezo.transport.cache.map.MapTagRefItemDB
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

suspend fun MapRepositoryImpl.mapSyncCoroutine2(regionId: Int, region: String) {

    val dao = mapDao
    val mapList = loadMaps(regionId)
    dao.removeAllNotActualMaps(mapList, regionId, region)

    if (mapList.isNotEmpty()) {

        // Ids already cached for this region; only maps missing from this list are fetched below.
        var cachedIds = dao.getAllMapsIds(regionId, region)

        try {
            if (cachedIds.distinct().size != cachedIds.size) {
                // Duplicate ids in the cache: drop all maps and reload the ids
                dao.removeAllMaps(region, regionId)
                cachedIds = dao.getAllMapsIds(regionId, region)
            }
        } catch (e: Exception) {
        }


        val newMaps = mapList.filter { !cachedIds.contains(it.id) }

        // coroutineScope waits for every async fetch, and a null result from applyRegionItem skips
        // that map.
        coroutineScope {
            val deferredList: List<Deferred<MapItem?>> = newMaps.map { map ->
                async {
                    applyRegionItem(this@mapSyncCoroutine2, regionId, map)
                }
            }
            deferredList.awaitAll().filterNotNull().forEach { mapItem ->

                val mapId = dao. insertMap(MapItemDB(mapItem.id, mapItem.name, region, 0, regionId, 99999))

                dao.insertGroups(mapItem.groups.map {
                    MapGroupItemDB(it.id, it.name, mapId)
                })

                dao.insertFeatures(mapItem.features.map {
                    dao.getGroupGid(mapId, it.group)
                    // Groups must be inserted before features so that getGroupGid finds the group
                    // row, because first() throws if none exists.
                    MapFeatureItemDB(it.id, it.name, it.filter, it.display, it.group, dao.getGroupGid(mapId, it.group).first())
                })
                mapItem.tags.forEach {
                    val tid = dao.insertTag(MapTagItemDB(it.name, it.address, it.description?:"", it.lat, it.lng, it.status, mapId))
                    it.features.forEach {
                        // A tag's feature ids are resolved to feature rows of this map, and an id
                        // with no matching row gets no ref.
                        val fid = dao.getFeaturesFid(mapId, it.toInt()).firstOrNull()
                        fid?.let { dao.insertTagRef(MapTagRefItemDB(tid, fid)) }
                    }
                }
                val sdf = SimpleDateFormat(DateFormats.datePattern())
                // An unparsable date is stored as -1 ms.
                val date = try { sdf.parse(mapItem.updated) } catch (e:ParseException) { Date(-1) }
                date?.let { dao.updateMapUpdated(mapId, it.time) }
            }
            // map weight
            mapList.forEachIndexed { index, mapListItem ->
                val id = mapListItem.id
                // Weight is the list position, so the first loaded map gets 0; this runs for
                // cached and new maps alike.
                val weight = index

                dao.updateMapWeight(id, weight)

            }

        }
    }
    // The saved city is kept only if it is nonzero and present in mapList. Otherwise it becomes
    // the first map's id, or 0 when the list is empty.
    val cities = AppState.secureSettings.getCity() != 0 &&
            mapList.map { it.id }.contains(AppState.secureSettings.getCity())
    if(!cities){
        if(mapList.isNotEmpty()){
            AppState.secureSettings.setCity(mapList[0].id, false)
        }else{
            AppState.secureSettings.setCity(0, false)
        }
    }

    try {
        dao.getAllMapsIds(regionId, region)
        FeatureFlags.mapsAllowed = hasTags(regionId, region)
    } catch (e: Exception) {
    }
}
