/*
 * Restores a virtual card through the repository and then refreshes the view model's card states
 * in a fixed order. The order is polling, finding the card's profile, restoring, refreshing
 * status, then reloading profiles and derived lists. A failure in an inner step is swallowed, and
 * the later steps still run. If the restore itself fails, everything after it is skipped.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.analytics2.FeatureFlags
import app.api.ApiException
import app.card.sync.VirtualCardRepository
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.fragment.VirtualCardViewModel

/**
 * The scope receiver is used only to check whether it is still active before an error is reported.
 */
suspend fun CoroutineScope.refreshVirtualCard(
    viewModel: VirtualCardViewModel,
    cardNumber: String,
) {
    var noUserCards = false
    // Profile stays 0 when the expiry list is missing, has no matching number, or the item has a
    // null profile.
    var profile = 0

    try {
        viewModel.pollStatus()
        val exp = viewModel.cityExport
        val cipurseCardWorker = exp.virtualCipurseCardWorker
        noUserCards = cipurseCardWorker.getUserCardsList().isEmpty()
        try {
            val expDateState = viewModel.expDateState.value as List<CardListItem>?
            if (expDateState != null) {
                // first throws NoSuchElementException when no item matches; the catch below
                // swallows it, so profile stays 0.
                val item = expDateState.first { it.number == cardNumber }
                val itemProfile = item.profile
                if (itemProfile != null) {
                    profile = itemProfile
                }
            }
        } catch (ignored: Exception) {
        }
        val repository = exp.cardWorker.createCardSession() as VirtualCardRepository
        // The returned record's id keys the status refresh and the card-number update below.
        val lastAdd = repository.restoreCard(cardNumber, profile)
        try {
            val statusRepository = viewModel.cityExport.cardWorker.createCardSession() as VirtualCardRepository
            statusRepository.refreshCardStatus(lastAdd.id)
            try {
                viewModel.cityExport.virtualCipurseCardWorker.updateCardNumber(lastAdd.id, cardNumber)
            } catch (ignored: Exception) {
            }
            try {
                viewModel.loadCardProfiles(true)
                try {
                    // These states are set only after loadCardProfiles(true) returns without
                    // throwing.
                    viewModel.expDateState.value = viewModel.cardProfiles
                    val colorState = viewModel.colorState
                    val niceActivePersonalCards = ArrayList<CardListItem>()
                    for (item in viewModel.cardProfiles as Iterable<CardListItem>) {
                        var cardNumbersByVid = viewModel.cardNumbersByVid.value as HashMap<String, CardListItem>?
                        if (cardNumbersByVid == null) {
                            cardNumbersByVid = HashMap()
                        }
                        val numbers = cardNumbersByVid.values.map { it.number }
                        // A profile is kept only if no value in cardNumbersByVid has its number,
                        // so for profiles A and B with A already mapped, colorState becomes [B].
                        if (!numbers.contains(item.number)) {
                            niceActivePersonalCards.add(item)
                        }
                    }
                    colorState.value = niceActivePersonalCards
                    val profileState = viewModel.profileState
                    val value: List<CardListItem>
                    if (FeatureFlags.isCardFlagEnabled()) {
                        val arrayList = ArrayList<CardListItem>()
                        for (item in viewModel.cardProfiles as Iterable<CardListItem>) {
                            val status = item.status
                            // With the flag on, only profiles whose status is exactly 200 go into
                            // profileState; with it off, profileState is an empty list.
                            if (status == null || status != 200) continue
                            arrayList.add(item)
                        }
                        value = arrayList
                    } else {
                        value = emptyList()
                    }
                    profileState.value = value
                    viewModel.refreshActivateAvailableProfiles()
                } catch (ignored: Exception) {
                }
            } catch (ignored: Exception) {
            }
            try {
                // Setting true then false pulses the state, so observers see an activation event
                // and the flag ends cleared.
                viewModel.activatedState.value = true
                viewModel.activatedState.value = false
            } catch (ignored: Exception) {
            }
        } catch (ignored: Exception) {
        }
        // This runs in the view model's scope, not the receiver's, so the page load is launched
        // here while reloadAll continues.
        viewModel.viewModelScope.launch { CardPagesLoader(profile, viewModel).load() }
        viewModel.reloadAll(true)
        // The card list is refreshed only if the user had no cards when the refresh started.
        if (noUserCards) {
            viewModel.refreshCardList()
        }
    } catch (e: Exception) {
        // Only ApiException is reported, and only while the scope is active; any other exception
        // ends the refresh silently.
        if (e is ApiException) {
            if (this.coroutineContext.isActive) {
                ErrorLogger.reportError(e, viewModel.balanceState)
            }
        }
    }
}
