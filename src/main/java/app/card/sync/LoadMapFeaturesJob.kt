/*
 * Reads cached map features for a group and filter, removes repeated ids, and maps the rows to
 * MapFeature.
 */
package app.card.sync

import java.util.HashSet
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.cache.map.MapFeatureItemDB

internal class LoadMapFeaturesJob(
    private val repository: app.card.sync.MapRepositoryImpl,
    private val groupId: Int,
    private val filter: String
) {
    suspend fun run(): List<MapFeature> {
        val list = repository.mapDao.getFeatures(groupId, filter)
        val unique = mutableListOf<MapFeatureItemDB>()
        val seen = HashSet<Int>()
        // Keeps the first row for each id, since add returns false on a repeat.
        for (item in list) if (seen.add(item.id)) unique.add(item)
        return unique.map { MapFeature(it.id, it.groupId, it.name, it.filter, it.display) }
    }
}
