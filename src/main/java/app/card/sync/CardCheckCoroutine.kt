/*
 * Checks a card sector by sector and returns one result per sector. It first refreshes the card,
 * builds its hash and encoded 5F01 file, derives a key, and loads options for every sector at
 * once. For each sector listed by the feature flag whose options have sync set to 1, it may sync
 * the card image and then reload that sector's options. A successful image sync reassigns card and
 * file5F01Data, so later sectors and the final state load use the refreshed data. At the end it
 * loads card state and joins it with the per-sector maps into the result.
 */
package app.card.sync

import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.CardSyncItem
import app.api.ApiException

suspend fun checkCardResults(
    repository: VirtualCardRepository,
    cardNumber: String
): Map<Int, CardCheckResult> {
    // These maps are keyed by sector and filled during the loop, but only sectors that also have
    // loaded state reach the result.
    val optionsMap = HashMap<Int, CardOptions>()
    val syncInfos = HashMap<Int, CardSyncItem?>()
    val activeOperationIds = HashMap<Int, Int>()
    val errorCodes = HashMap<Int, Int>()
    val result = HashMap<Int, CardCheckResult>()

    // Only sectors named by this flag are examined, even if loadCardOptions returns options for
    // other sectors.
    val sectors = FeatureFlags.getCardSector().map { it.sector }

    repository.refreshCardStatus(cardNumber)
    var card = repository.cardWorker.getCard(cardNumber)
    // getCard must return a card here, or the !! throws before any network work on options.
    val hash = VirtualCardRepository.buildCardHash(card!!)
    var file5F01Data = VirtualCardRepository.encodeFile5F01(card)

    val key = repository.deriveCardKey(cardNumber, hash)!!
    val allManagement = coroutineScope { loadCardOptions(repository, key, hash, file5F01Data) }

    for (s in sectors) {
        Logger2.log("SECTOR $s", "START OPTIONS CHECK")
        allManagement[s]?.let { om ->
            optionsMap[s] = om

            if (om.sync == 1) {
                val activeOp = om.activeOperation!!
                // Operations of type 1 with format and mode 0 need no sync
                if (activeOp.type != 1 || activeOp.format != 0 || activeOp.mode != 0) {
                    // The id is stored before the sync flag check, so it still appears in the
                    // result when sync is disabled.
                    activeOperationIds[s] = om.activeOperation?.id ?: 0

                    if (!FeatureFlags.isCardSyncEnabled()) {
                        // This leaves only the current let block, so sync and the options reload
                        // are skipped for this sector while the loop goes on.
                        return@let
                    }

                    try {
                        val syncInfo = repository.syncCardImage(
                            cardNumber, s, key, hash, file5F01Data,
                            activeOp.id,
                            activeOp.format,
                            activeOp.mode,
                            activeOp.status
                        )

                        // When no image is present the stored id becomes -1. For example, an
                        // operation id of 42 would be reported as -1.
                        if (syncInfo.imagePresence) {
                            card = repository.cardWorker.getCard(cardNumber)
                            file5F01Data = VirtualCardRepository.encodeFile5F01(card!!)
                        } else {
                            activeOperationIds[s] = -1
                        }

                        syncInfos[s] = syncInfo
                    } catch (e: ApiException) {
                        // Recoverable sync errors are recorded for the sector instead of failing the check
                        if (e.code == 9 || e.code == 10 || e.code == 500 || e.code == 503 || e.code == 1 || e.code == 8) {
                            val pv = e.code
                            // Only codes 9, 10, 500, 503, 1 and 8 are kept per sector; any other
                            // ApiException aborts the whole check.
                            errorCodes[s] = pv
                        } else {
                            throw e
                        }
                    }

                    // Options may change after a sync attempt, so they are reloaded
                    optionsMap.remove(s)
                    // A null reload leaves the sector without options, because its entry was
                    // removed just above.
                    repository.getCardOptions(key, hash, file5F01Data, s)
                        ?.let { updatedOptions ->
                            optionsMap[s] = updatedOptions
                        }
                }
            }
        }
    }

    val loadCardState = coroutineScope { loadCardState(repository, key, hash, file5F01Data) }
    // The result's sectors come from this state map, so a synced sector with no state is dropped.
    val resultData = loadCardState.mapValuesTo(HashMap()) { (_, sd) ->
        CardState(
            sd.sector,
            sd.number,
            sd.description
        )
    }

    resultData.forEach { (s, sd) ->
        result[s] = CardCheckResult(
            sd,
            optionsMap[s],
            syncInfos[s],
            activeOperationIds[s],
            errorCodes[s]
        )
    }

    // An empty result means no state was loaded for any sector, and that is reported as an error.
    if (result.isEmpty()) throw ApiException(-0x15)
    return result
}
