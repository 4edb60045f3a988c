/*
 * Loads the map groups that match a metro and a name from the DAO and turns each row into a
 * MapGroup, dropping rows whose id has already appeared.
 */
package app.card.sync

import java.util.HashSet

import ru.cyvezo.transport.api.models.map.MapGroup
import ru.cyvezo.transport.cache.map.MapGroupItemDB

suspend fun loadMapGroups(
    mapRepository: MapRepositoryImpl,
    metro: Int,
    name: String
): List<MapGroup> {
    val db = mapRepository.mapDao.getGroups(metro, name)
    // keep only the first item of each group id
    val ids = HashSet<Int>()
    val temp = mutableListOf<MapGroupItemDB>()
    db.forEach {
        // HashSet.add returns false for an id already seen, so rows with ids 1, 2, 1 yield only
        // the first two, in their original order.
        if (ids.add(it.id)) {
            temp.add(it)
        }
    }
    return temp.map { MapGroup(it.id, it.name) }
}
