/*
 * Reads cached regions for a site, keeps the first region for each id, and maps each one to a
 * RegionItem.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.info.RegionItem

class RegionListLoader(
    private val cache: CacheHolder,
    private val siteId: String,
) {
    suspend fun load(): List<RegionItem> = cache.mapDao
        .getAllRegions(siteId)
        .distinctBy { it.id }
        .map { RegionItem(it.id, it.name, it.batch) }
}
