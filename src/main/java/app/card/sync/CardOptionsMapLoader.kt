/*
 * Reads card options for every sector that the feature flags list, with one async reader per
 * sector in the caller's scope, each getting the same key, iv and data arrays. Null results are
 * dropped, so the map holds only sectors that gave options, even though its value type allows
 * null.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardOptions

class CardOptionsMapLoader(
    private val reader: CardFieldSource,
    private val key: ByteArray,
    private val iv: ByteArray,
    private val data: ByteArray,
) {
    suspend fun load(scope: CoroutineScope): HashMap<Int, CardOptions?> {
        val deferredResults = ArrayList<Deferred<CardOptions?>>()
        val sectorsToSearch = FeatureFlags.getCardSector().map { it.sector }
        sectorsToSearch.forEach { sector ->
            deferredResults.add(scope.async { SectorBlockReader(reader, key, iv, data, sector).read() })
        }
        val results = deferredResults.awaitAll().filterNotNull()
        val optionsBySector = HashMap<Int, CardOptions?>()
        sectorsToSearch.forEach { sector ->
            for (options in results) {
                if (options.sector == sector) optionsBySector[sector] = options
            }
        }
        return optionsBySector
    }
}
