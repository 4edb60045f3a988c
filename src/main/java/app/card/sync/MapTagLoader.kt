/*
 * Builds map tags for a zoom and name, each with features fetched per tag from the DAO. The DAO
 * filters by the given features first; if that throws, all tags are loaded and filtered in memory
 * by feature group.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapTag

class MapTagLoader(
    private val cache: CacheHolder,
    private val zoom: Int,
    private val name: String,
    private val list: List<MapFeature>?
) {
    suspend fun load(): List<MapTag> {
        try {
            return cache.mapDao.getTags(zoom, name, list).distinct().map {
                val features = cache.mapDao.getTagFeatures(it.tid)
                MapTag(it.name, it.address, it.description, it.lat, it.lng, it.status, features)
            }
        } catch (e: Exception) {
            // Fall back to loading all tags and filtering them by feature groups below
        }

        // If the query failed and no features were given, the result is empty rather than every
        // tag.
        if (list == null || list.isEmpty()) {
            return emptyList()
        }

        // For example, ids 1 and 2 in group 1 and id 5 in group 2 keep a tag with features [2, 5]
        // but drop one with [1, 2].
        val groups = hashMapOf<Int, MutableList<Int>>()
        list.forEach {
            groups.getOrPut(it.group) { mutableListOf() }.add(it.id)
        }

        val tags = cache.mapDao.getTags(zoom, name, null).distinct().map {
            val features = cache.mapDao.getTagFeatures(it.tid)
            MapTag(it.name, it.address, it.description, it.lat, it.lng, it.status, features)
        }

        var result = tags

        // A tag must match at least one feature of every group
        groups.values.forEach { featureIds ->
            result = result.filter { x -> x.features.any { it in featureIds } }
        }

        return result
    }
}
