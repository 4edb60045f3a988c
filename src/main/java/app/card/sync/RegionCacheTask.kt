/*
 * Refreshes card status for one region, silently discarding any exception thrown.
 */
package app.card.sync

class RegionCacheTask(
    private val regionCache: VirtualCardRepository,
    private val region: String
) {
    suspend fun execute() {
        try {
            regionCache.refreshCardStatus(region)
        } catch (e: Exception) {
            // Ignore
        }
    }
}
