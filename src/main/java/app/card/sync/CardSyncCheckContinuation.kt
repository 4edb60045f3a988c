/*
 * Builds a check result for each card sector. It fetches options for every sector in the
 * feature-flag list and, where a sector reports sync and syncing is enabled, attempts a sync and
 * re-reads that sector's options. It then joins options, sync items, ids and error codes with the
 * card states by sector. An empty result throws ApiException(-21).
 */
package app.card.sync

import app.api.ApiException
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.CardSyncItem

suspend fun CardManager.checkCardStates(): Map<Int, CardCheckResult> {
    sectorData.clear()

    val sectors = FeatureFlags.getCardSector()
    val pool = ArrayList<Int>()
    val iterator = sectors.iterator()
    while (iterator.hasNext()) {
        val pattern = iterator.next()
        pool.add(pattern.sector)
    }

    // All listed sectors are fetched in one call, and the loop below visits only the sectors that
    // appear in the returned map.
    val optionsBySector = coroutineScope(FetchSectorsTask(pool, this)) as HashMap<Int, CardOptions>

    val result = HashMap<Int, CardCheckResult>()
    val hashMap = HashMap<Int, CardOptions>()
    val hashMap2 = HashMap<Int, CardSyncItem>()
    val hashMap3 = HashMap<Int, Int>()
    val hashMap4 = HashMap<Int, Int>()

    for ((sector, options) in optionsBySector) {
        // A null active operation also passes this test, because each null-safe comparison then
        // differs from its constant. Only type 1, format 0 and mode 0 together block the sync.
        if (options.sync == 1
            && (options.activeOperation?.type != 1
                || options.activeOperation?.format != 0
                || options.activeOperation?.mode != 0)
        ) {
            Logger2.log("CHECK_CARD_MIFARE", "sector $sector | SYNC AVAILABLE")

            // hashMap3 holds the active operation id, or 0 when there is none, and -1 once the
            // sync item reports no image.
            val cardId = options.activeOperation?.id ?: 0
            hashMap3[sector] = cardId

            if (FeatureFlags.isCardSyncEnabled()) {
                Logger2.log("CHECK_CARD_MIFARE", "SYNC ENABLE")
                try {
                    val ao = options.activeOperation
                    if (ao != null) {
                        val status = getCardSyncItem(sector, ao.id, ao.format, ao.mode, ao.status)
                        if (!status.imagePresence) {
                            hashMap3[sector] = -1
                        }
                        hashMap2[sector] = status
                    }
                } catch (e: ApiException) {
                    when (e.code) {
                        // These codes are stored per sector in hashMap4 rather than ending the
                        // check, and code 10 sets the id again. Any other code aborts the check.
                        9, 10, 500, 503, 1, 8 -> {
                            hashMap4[sector] = e.code
                            if (e.code == 10) {
                                hashMap3[sector] = cardId
                            }
                        }
                        else -> throw e
                    }
                }

                // Re-read the options of this sector after the sync attempt
                hashMap.remove(sector)
                val secOnly = listOf(sector)
                // Only this sector is fetched again; if the re-read has no entry, the sector gets
                // no options.
                val sop = coroutineScope(FetchSectorsTask(secOnly, this)) as HashMap<Int, CardOptions>
                val retry = sop[sector]
                if (retry != null) {
                    hashMap[sector] = retry
                }
            } else {
                hashMap[sector] = options
            }
        } else {
            Logger2.log("CHECK_CARD_MIFARE", "sector $sector | SYNC NOT AVAILABLE")
            hashMap[sector] = options
        }
    }

    val stateMap = coroutineScope(CardStateMapCoroutine(this)) as HashMap<Int, CardState>
    for ((sector, state) in stateMap) {
        result[sector] = CardCheckResult(
            state,
            hashMap[sector],
            hashMap2[sector],
            hashMap3[sector],
            hashMap4[sector]
        )
    }

    if (result.isEmpty()) {
        throw ApiException(-21)
    }
    return result
}
