/*
 * When SecureSettings.refreshRegionId() returns true, goes through the global card list, refreshes
 * each card's status and keeps or removes the card based on that code. After the loop it selects
 * the first card that returned 200. Exceptions raised during this pass are caught and dropped.
 * Afterwards, if refreshRegionId() again returns true, a flag marking the check as done is written
 * to a preferences group named from the region group and AppState.h.
 */
package app.card.sync

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import ru.cyvezo.transport.utils.SettingsKeys

class LocalUserCardsChecker(val repository: VirtualCardRepository) {

    @Throws(Exception::class)
    suspend fun check() {
        val logger2 = AppUtils.a
        // selectedLocal and oneStrString hold the first card that returned 200.
        var selectedLocal = false
        var oneStrString = ""

        try {
            if (SecureSettings.refreshRegionId()) {
                Logger2.log(logger2, "checkLocalUserCards", "now")
                val userCards = repository.cardWorker.getGlobalCardsList()
                Logger2.log(logger2, "checkLocalUserCards", userCards.toString())

                for (virtualNumber in userCards) {

                    try {

                        // Each card is wrapped in its own try, so a failure on one card does not
                        // stop the rest; status codes not listed below leave the card unchanged.
                        val cardStatusCode = repository.refreshCardStatus(virtualNumber)
                        Logger2.log(logger2, "checkLocalUserCards", "$virtualNumber | status = $cardStatusCode")

                        when (cardStatusCode) {
                            // statuses that keep the card in the user's set; 200 also marks it for selection
                            0, 1, 2, 3, 200 -> {
                                repository.cardWorker.moveCardToUserSet(virtualNumber)
                                if (cardStatusCode == 200) {
                                    // Later 200s do not replace the first one; for example, cards
                                    // A then B both returning 200 select A.
                                    if (!selectedLocal) {
                                        selectedLocal = true
                                        oneStrString = virtualNumber
                                    }
                                }
                            }

                            // statuses that drop the card
                            100, 101, 102 -> repository.cardWorker.removeCard(virtualNumber)   // carddeleted
                        }

                    } catch (e: Exception) {
                    }
                }

                // Selection happens once after the loop and is skipped when no card returned 200.
                if (selectedLocal) {
                    Logger2.log(logger2, "VCARD_SELECT", "1")
                    repository.cardWorker.selectCard(oneStrString)
                }
            }
        } catch (e: Exception) {
        }

        // refreshRegionId() is called again here instead of reusing the earlier result, and the
        // flag is written even if the pass above threw.
        if (SecureSettings.refreshRegionId()) {
            val sprean = AppHelper.getAppContext().getSharedPreferences(
                SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.h),
                0
            ).edit()
            sprean.putBoolean("virtual-card-user-local-check", true)
            sprean.commit()
        }
    }
}
