/*
 * Issues a new virtual card and then refreshes the view model in a fixed order. Issuing clears any
 * earlier data, turns polling on, asks a new card session for the card, records its id, starts
 * page loading and reloads everything. Only API errors are logged, and only while the coroutine is
 * active. Polling is then turned off in every case, profiles are reloaded and the derived lists
 * are rebuilt only if that reload succeeds, and cards are synced last whatever happened before.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.analytics2.FeatureFlags
import app.api.ApiException
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.cyvezo.transport.fragment.VirtualCardViewModel

suspend fun CoroutineScope.issueCardCoroutine(
    viewModel: VirtualCardViewModel,
    operatorId: Int,
    contractId: Int,
    profileId: Int
) {
    try {
        viewModel.prepareCardIssue()
        viewModel.pollingStatus = true
        // Whether the user already had cards is captured before issuing, so the new cards list is
        // refreshed only after a first card.
        val hadCards = viewModel.workers.virtualCipurseCardWorker
            .getUserCardsList().isNotEmpty()

        val cardSession = viewModel.workers.cardWorker.createCardSession()
        val result = cardSession.issueNewCard(operatorId, contractId, profileId)

        // The result is posted and then cleared at once, while selectedNumber keeps its id.
        viewModel.cardsState.value = result
        viewModel.selectedNumber = result.id
        viewModel.cardsState.value = null

        // Page loading runs in viewModelScope without being awaited, so reloadAll does not wait
        // for it.
        viewModel.viewModelScope.launch {
            viewModel.loadCardPages(profileId)
        }

        viewModel.reloadAll(true)

        if (!hadCards) {
            viewModel.refreshNewCardsList()
        }
    } catch (e: Exception) {
        // Exceptions that are not ApiException are dropped without logging.
        if (e is ApiException) {
            if (coroutineContext.isActive) {
                ErrorLogger.log(e, viewModel.balanceState)
            }
        }
    }

    viewModel.pollingStatus = false

    var profilesReloaded: Boolean
    try {
        viewModel.loadCardProfiles(true)
        profilesReloaded = true
    } catch (e2: Exception) {
        profilesReloaded = false
    }

    if (profilesReloaded) {
        try {
            viewModel.expDateState.value = viewModel.cardProfiles

            // cards whose number is not yet among the values of the vid map
            viewModel.colorState.value = viewModel.cardProfiles.filter { profile ->
                !(viewModel.cardNumbersByVid.value ?: HashMap()).values.map { it.number }.contains(profile.number)
            }

            // With the flag off, newCardsState is emptied; with it on, it holds only profiles
            // whose status is 200.
            viewModel.newCardsState.value = if (FeatureFlags.isCardFlagEnabled()) {
                viewModel.cardProfiles.filter { it.status == 200 }
            } else {
                emptyList()
            }

            viewModel.refreshActivateAvailableProfiles()
        } catch (ignored: Exception) {
        }
    }

    viewModel.syncCards(false)
}
