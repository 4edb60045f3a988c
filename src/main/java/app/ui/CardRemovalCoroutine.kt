/*
 * Removes one virtual card inside a coroutine. The card worker drops the card, the view model's
 * cached maps lose its entry, the removed and changed events are pulsed, and the card lists are
 * reloaded and then rederived by finishLoad.
 */
package app.ui

import app.analytics2.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class CardRemovalCoroutine(
    val model: VirtualCardViewModel,
    val cardNumber: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val self = model
        self.loadUserCards()
        self.cityExport.virtualCipurseCardWorker.removeCard(cardNumber)
        try {
            self.userCards.value?.remove(cardNumber)
            self.visualInfo.value?.remove(cardNumber)
            self.expDateStatuses.value?.remove(cardNumber)
        } catch (e: Exception) {
        }
        // Setting each event true then false gives observers one pulse and leaves the value reset
        // for the next removal.
        self.cardRemovedEvent.value = true
        self.cardRemovedEvent.value = false
        self.cardsChangedEvent.value = true
        self.cardsChangedEvent.value = false
        self.loading.value = false
        // With no cards left, onNoUserCards runs before the reload.
        if (self.cityExport.virtualCipurseCardWorker.getUserCardsList().isEmpty()) self.onNoUserCards()
        // If loadCards throws, finishLoad still rebuilds the derived lists and the error is passed
        // on to the caller.
        try {
            self.loadCards(true)
        } finally {
            finishLoad(self)
        }
    }

    private fun finishLoad(model: VirtualCardViewModel) {
        try {
            model.allCards.value = model.cardProfiles
            // A profile stays available only if no user card carries its number; a null user map
            // counts as empty, so then every profile is available.
            model.availableCards.value = model.cardProfiles.filter { cardListItem ->
                (model.userCards.value ?: HashMap()).values.map { it.number }.contains(cardListItem.number) == false
            }
            model.activeCards.value = if (FeatureFlags.isCardFlagEnabled()) {
                model.cardProfiles.filter { it.status == 200 }
            } else {
                emptyList()
            }
            model.updateCardState()
        } catch (e: Exception) {
        }
    }
}
