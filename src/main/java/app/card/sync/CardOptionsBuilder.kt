/*
 * Loads card options at the same time for each sector that the feature flags list and that also
 * has a label in optionsBySector, then gathers the non-null results into a map keyed by sector.
 * The loads start in the caller's scope, and build suspends until all of them finish.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardOptions

class CardOptionsBuilder(
    private val optionsBySector: HashMap<Int, String>,
    private val owner: CardContext,
    private val sectorCount: Int,
    private val batchId: Int?,
) {
    suspend fun build(scope: CoroutineScope): HashMap<Int, CardOptions> {
        val deferredResults = ArrayList<Deferred<CardOptions?>>()
        val sectorsToSearch = FeatureFlags.getCardSector().map { it.sector }
        // Example: the flags give sectors 1 and 3, and labels exist for 1 and 2, so only sector 1
        // is loaded.
        sectorsToSearch.forEach { sector ->
            optionsBySector[sector]?.let { label ->
                deferredResults.add(
                    scope.async { CardOptionsLoader(sector, sectorCount, owner, batchId, label).load() }
                )
            }
        }
        val results = deferredResults.awaitAll().filterNotNull()
        val optionsBySectorBuilt = HashMap<Int, CardOptions>()
        sectorsToSearch.forEach { sector ->
            for (options in results) {
                if (options.sector == sector) optionsBySectorBuilt[sector] = options
            }
        }
        return optionsBySectorBuilt
    }
}
