/*
 * Builds a map from sector number to CardState for one card. It loads a key for each sector in the
 * feature flags at the same time, then saves every sector held in the repository's sector data at
 * the same time. Only results for flagged sectors are kept.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardState

suspend fun cardStateMapCoroutine(
    repo: MifareCardRepository,
    scope: CoroutineScope
): Map<Int, CardState> {

    val loadSectors: MutableList<Deferred<Any?>> = ArrayList()
    val saveSectors: MutableList<Deferred<CardState?>> = ArrayList()

    val list: List<Int> = FeatureFlags.cardSector.map { it.sector }

    for (sector in list) loadSectors.add(scope.async { sectorLoadCoroutine(repo, sector) })

    // The checks below read repository state, so every load must finish first; awaitAll throws if
    // any load fails.
    loadSectors.awaitAll()

    // none of the sector keys could be loaded
    if (repo.sectorKeys.isEmpty()) {
        throw ApiException(-20)
    }

    // no sector data was read
    if (repo.sectorData.isEmpty()) {
        throw ApiException(-21)
    }

    for (entry in repo.sectorData) saveSectors.add(scope.async { sectorSaveCoroutine(repo, entry) })

    val sectorStates = saveSectors.awaitAll().filterNotNull()

    val sectors = HashMap<Int, CardState>()
    // Unflagged sectors are dropped, and for a duplicate sector the last state wins: flags [1,2]
    // with states for 2 and 5 give {2: state}.
    for (item in list) for (state in sectorStates) if (state.sector == item) sectors[item] = state
    return sectors
}
