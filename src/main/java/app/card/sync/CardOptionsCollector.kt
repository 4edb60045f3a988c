package app.card.sync

import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.api.ApiException
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardSyncItem

class CardOptionsCollector(
    private val owner: MapOperations
) {
    suspend operator fun invoke(): Map<Int, CardCheckResult> {
        // Owner caches start empty so no earlier sector entries remain.
        owner.sectors.clear()
        owner.keys.clear()

        val optionsBySector = HashMap<Int, CardOptions?>()
        val syncBySector = HashMap<Int, CardSyncItem?>()
        val operationIdBySector = HashMap<Int, Int>()
        val errorBySector = HashMap<Int, Int>()
        val result = HashMap<Int, CardCheckResult>()

        val sectorNumbers = FeatureFlags.getCardSector().map { it.sector }

        for (sectorNumber in sectorNumbers) {
            Logger2.log(AppUtils, "SECTOR $sectorNumber", "START OPTIONS CHECK")
            val options = owner.moveCoroutine(sectorNumber)
            if (options != null) {
                optionsBySector[sectorNumber] = options
                if (options.sync == 1) {
                    // Sync is skipped only for type 1, mode 0, format 0; a null active operation
                    // throws here.
                    if (options.activeOperation!!.type != 1 || options.activeOperation!!.mode != 0 || options.activeOperation!!.format != 0) {
                        operationIdBySector[sectorNumber] = options.activeOperation?.id ?: 0
                        if (FeatureFlags.cardSyncEnabled) {
                            owner.sectors.remove(sectorNumber)
                            owner.keys.remove(sectorNumber)
                            try {
                                val activeOperation = options.activeOperation!!
                                val format = activeOperation.format
                                val mode = options.activeOperation!!.mode
                                val status = options.activeOperation!!.status
                                val syncItem = owner.handleRequestError(sectorNumber, format, mode, status)
                                if (!syncItem.imagePresence) {
                                    // -1 marks a sector whose sync item reports no image.
                                    operationIdBySector[sectorNumber] = -1
                                }
                                syncBySector[sectorNumber] = syncItem
                            } catch (e: Exception) {
                                // Only these API status codes are recorded per sector; anything else aborts the check
                                if (e !is ApiException) {
                                    throw e
                                }
                                val status = e.code
                                if (status != 9 && status != 10 && status != 500 && status != 503 && status != 1 && status != 8) {
                                    throw e
                                }
                                errorBySector[sectorNumber] = status
                            }
                            // Whether sync succeeded or a listed error was recorded, the caches
                            // are dropped and options reloaded, so results show the state after
                            // the sync attempt.
                            owner.sectors.remove(sectorNumber)
                            owner.keys.remove(sectorNumber)
                            optionsBySector.remove(sectorNumber)
                            val refreshed = owner.moveCoroutine(sectorNumber)
                            // If the reload returns null, the sector ends with no options entry.
                            if (refreshed != null) {
                                optionsBySector[sectorNumber] = refreshed
                            }
                        }
                    }
                }
            }
        }

        val cardState = owner.performInitialCheck()
        // Sectors come from the initial check, not the configured list; configured sectors it
        // omits are dropped, and missing map entries become null.
        for ((sectorNumber, state) in cardState) {
            result[sectorNumber] = CardCheckResult(
                state,
                optionsBySector[sectorNumber],
                syncBySector[sectorNumber],
                operationIdBySector[sectorNumber],
                errorBySector[sectorNumber]
            )
        }

        // An empty result raises -21.
        if (result.isEmpty()) {
            throw ApiException(-21)
        }
        return result
    }
}
