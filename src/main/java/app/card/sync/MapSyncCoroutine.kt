/*
 * Brings the locally stored maps for one API version and key in line with the server's map list.
 * It fetches the list and removes stored maps the list no longer holds. It then downloads details
 * only for maps not yet stored, all in parallel, and writes each one in a fixed order: map row,
 * groups, features tied to their group rows, tags with tag-to-feature links, then the update time.
 * Child rows point at the map's generated primary key, so the map insert must come first.
 */
package app.card.sync

import app.analytics2.DateFormats
import ru.cyvezo.transport.cache.map.MapFeatureItemDB
import ru.cyvezo.transport.cache.map.MapGroupItemDB
import ru.cyvezo.transport.cache.map.MapItemDB
import ru.cyvezo.transport.cache.map.MapTagItemDB
import ru.cyvezo.transport.cache.map.MapTagRefItemDB
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MapRepositoryImpl.syncMaps(
    apiVersion: Int,
    cityId: Int,
    apiKey: String
) {
    coroutineScope<Unit> {
        // The order of this list is reused at the end as each map's weight.
        loadMaps(apiVersion, cityId).also { mapItems ->
            mapDao.removeAllNotActualMaps(mapItems, apiVersion, apiKey)
            // An empty list still removes stale maps but writes nothing else.
            if (mapItems.isEmpty()) return@coroutineScope
            var idsFromDB = mapDao.getAllMapsIds(apiVersion, apiKey)
            // Ошибки проверки целостности не прерывают синхронизацию
            try {
                // Duplicate stored ids, such as [5, 5, 7] giving a set of size 2 against a list of
                // 3, wipe every map for this key and version. The ids are then read again, so all
                // listed maps are downloaded anew.
                val idsFromDBSet = idsFromDB.toSet()
                if (idsFromDBSet.size != idsFromDB.size) {
                    // Удаляем всю карту в aggregate root если есть ошибка целостности связей
                    mapDao.removeAllMaps(apiKey, apiVersion)
                    idsFromDB = mapDao.getAllMapsIds(apiVersion, apiKey)
                }
            } catch (e: Exception) {
            }

            // Stored maps are skipped, each missing map loads in its own async block, and null
            // results are dropped after all have finished.
            mapItems.filterNot { mapItem ->
                idsFromDB.contains(mapItem.id)
            }.map { mapItem ->
                async {
                    loadMapItem(apiVersion, cityId, mapItem)
                }
            }.awaitAll().filterNotNull().onEach { mapItem ->
                val newMapPrimaryKey = mapDao.insertMap(MapItemDB(
                    id = mapItem.id,
                    name = mapItem.name,
                    language = apiKey,
                    0L,
                    region = apiVersion,
                    99999
                ))
                mapDao.insertGroups(mapItem.groups.map { group ->
                    MapGroupItemDB(
                        id = group.id,
                        name = group.name,
                        mid = newMapPrimaryKey
                    )
                })
                // Each feature's group id maps to the gid of the group row just inserted for this
                // map, and first() throws when no such row exists.
                val featureEntities = mapItem.features.map { feature ->
                    val groupId = mapDao.getGroupGid(newMapPrimaryKey, feature.group).first()
                    MapFeatureItemDB(
                        id = feature.id,
                        name = feature.name,
                        filter = feature.filter,
                        display = feature.display,
                        groupId = feature.group,
                        gid = groupId
                    )
                }
                mapDao.insertFeatures(featureEntities)
                mapItem.tags.onEach { tag ->
                    val tagPrimaryKey = mapDao.insertTag(
                        MapTagItemDB(
                            name = tag.name,
                            address = tag.address,
                            description = tag.description.orEmpty(),
                            lat = tag.lat,
                            lng = tag.lng,
                            status = tag.status,
                            mid = newMapPrimaryKey
                        )
                    )
                    tag.features.onEach { featureId ->
                        val fid = mapDao.getFeaturesFid(newMapPrimaryKey, featureId).firstOrNull()
                        // A tag's feature id with no stored feature under this map gets no link
                        // row.
                        if (fid != null) {
                            mapDao.insertTagRef(
                                MapTagRefItemDB(
                                    tid = tagPrimaryKey,
                                    fid = fid
                                )
                            )
                        }
                    }
                }
                SimpleDateFormat(DateFormats.datePattern()).apply {
                    // The value stays -1 when the updated string does not parse.
                    var actualUpdated = -1L
                    try {
                        actualUpdated = parse(mapItem.updated).time
                    } catch (e: ParseException) {
                    }
                    mapDao.updateMapUpdated(newMapPrimaryKey, actualUpdated)
                }
            }
            // Weights are written for every listed map, stored ones included, by server id, so the
            // first map gets 0.
            mapItems.onEachIndexed { index, mapItem -> mapDao.updateMapWeight(mapItem.id, index) }
        }
    }
}
