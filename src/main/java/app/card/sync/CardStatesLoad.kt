/*
 * Launches one CacheEntryProcessor per key entry in the scope, awaits them all, and returns the
 * states whose sector appears in FeatureFlags.cardSector, keyed by sector; ApiException(-21) is
 * thrown when there are no keys or no state matches.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import a.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import app.api.ApiException
import appupdate.AwaitAll
import ru.cyvezo.transport.api.models.card.CardState

internal suspend fun MapOperations.loadCardStates(scope: CoroutineScope): Map<Int, CardState> {
    val uniqSectorIds = FeatureFlags.cardSector.map { it.sector }

    if (keys.isEmpty()) throw ApiException(-21)
    val deferredCards = keys.entries.map { CoroutineLauncher.launchAsync(scope, CacheEntryProcessor(this, it)) }

    val keyCardsList = AwaitAll.awaitAll(deferredCards).toList()
    // Keep only the states whose sector is in the configured sector list
    return HashMap<Int, CardState>().apply {
        for (sectorId in uniqSectorIds) {
            keyCardsList.forEach {
                // A later state with the same sector overwrites an earlier one in the map.
                if (it.sector == sectorId) put(sectorId, it)
            }
        }
    }
        .also { if (it.isEmpty()) throw ApiException(-21) }
}
