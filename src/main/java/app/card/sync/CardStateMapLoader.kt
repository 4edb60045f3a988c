/*
 * Fetches card states at the same time for each flagged sector that has a name in namesBySector,
 * waits for all of them, and keys the non-null results by their sector field.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardState

class CardStateMapLoader(
    private val namesBySector: HashMap<Int, String>,
    private val owner: CardContext,
    private val sectorCount: Int,
    private val batchId: Int?,
) {
    suspend fun load(scope: CoroutineScope): HashMap<Int, CardState> {
        val deferredResults = ArrayList<Deferred<CardState?>>()
        val sectorsToSearch = FeatureFlags.getCardSector().map { it.sector }
        sectorsToSearch.forEach { sector ->
            namesBySector[sector]?.let { label ->
                deferredResults.add(
                    scope.async { CardStateFetcher(sectorCount, sector, owner, batchId, label).fetch() }
                )
            }
        }
        val results = deferredResults.awaitAll().filterNotNull()
        val statesBySector = HashMap<Int, CardState>()
        // If several results share a sector, the last one in results wins. Results whose sector is
        // not in the flag list are dropped.
        sectorsToSearch.forEach { sector ->
            for (state in results) {
                if (state.sector == sector) statesBySector[sector] = state
            }
        }
        // An empty map is reported as ApiException(7) instead of being returned. This happens when
        // no flagged sector has a name or when every fetch returns null.
        if (statesBySector.isEmpty()) throw ApiException(7)
        return statesBySector
    }
}
