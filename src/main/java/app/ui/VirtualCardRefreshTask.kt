/*
 * Reacts to a state change of one of three card work jobs, chosen by tag, and updates that job's
 * busy flag and the combined isLinkedState. For the pay-cards check it also runs a polling round.
 * It picks cards whose last status is 200 and that need a recheck, may refresh the user cards, and
 * relaunches the status work while requestCounter stays below maxRetries. When a job leaves its
 * busy state after at least one request, all data is reloaded.
 */
package app.ui

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import app.core.AppHelper
import kotlinx.coroutines.delay
import app.sync.CardWorkNames
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys

internal suspend fun refreshVirtualCards(
    tag: String,
    viewModel: VirtualCardViewModel,
    state: Int
) {
    if (tag == CardWorkNames.payCardsCheckName()) {
        // States 1, 2 and 5 count as checking; any other state clears the flag.
        viewModel.isCheckingStatus = (state == 2
                || state == 1
                || state == 5)
        // isLinkedState stays true while any one of the three flags is set.
        viewModel.isLinkedState.setValue(viewModel.isCheckingStatus
                || viewModel.isProcessing
                || viewModel.isRenewing)
        // Polling runs only while this check is idle and retries remain. For example, maxRetries 3
        // allows counter values 0, 1 and 2.
        if (FeatureFlags.canUseCardMode2() && !viewModel.isCheckingStatus
            && viewModel.requestCounter < viewModel.maxRetries) {
            viewModel.pollStatus()

            // The first pass runs at once; later passes wait five seconds first.
            if (viewModel.requestCounter > 0) {
                delay(5000)
            }

            val trackedCards = viewModel.cityExport.virtualCipurseCardWorker.getUserCardsList()
            val updatedCards = viewModel.cityExport.virtualCipurseCardWorker.getUpdatedCardList()

            // Flagged cards are always skipped. The first pass also accepts cards in the updated
            // list, but later passes take only stale ones.
            var cardsList = if (viewModel.requestCounter == 0) {
                ArrayList(trackedCards.filter {
                    if (App.lockHolder.isVidFlagged(it)) {
                        return@filter false
                    } else {
                        return@filter viewModel.getCardLastStatus(it) == 200
                                && (updatedCards.contains(it) || viewModel.isStatusStale(it))
                    }
                })
            } else {
                ArrayList(trackedCards.filter {
                    if (App.lockHolder.isVidFlagged(it)) {
                        return@filter false
                    } else {
                        return@filter viewModel.getCardLastStatus(it) == 200
                                && viewModel.isStatusStale(it)
                    }
                })
            }

            // The user cards are refreshed on the second pass. They are also refreshed on the
            // first pass when no card qualifies and the local-check flag is set.
            if (viewModel.requestCounter == 1 || (
                        viewModel.requestCounter == 0
                                && cardsList.isEmpty()
                                && AppHelper.getAppContext()
                            .getSharedPreferences(
                                SettingsKeys.getRegionalVCardGroupName(
                                    SecureSettings.getRegionGroup(),
                                    AppState.regionId
                                ),
                                Context.MODE_PRIVATE
                            )
                            .getBoolean("virtual-card-user-local-check", false))) {
                if (!viewModel.isProcessing) {
                    // This moves the counter to 1, so the reload below still runs even though no
                    // status work is launched on this path.
                    if (viewModel.requestCounter == 0 && cardsList.isEmpty())
                        viewModel.requestCounter++

                    viewModel.refreshUserCards()
                    viewModel.syncCards(
                        true
                    )
                    viewModel.refreshCardList()
                }
            }

            // Status work is launched when there are cards, or when the local-check flag is off,
            // even if the list is empty.
            if (!cardsList.isEmpty() || !AppHelper.getAppContext()
                    .getSharedPreferences(
                        SettingsKeys.getRegionalVCardGroupName(
                            SecureSettings.getRegionGroup(),
                            AppState.regionId
                        ), Context.MODE_PRIVATE
                    )
                    .getBoolean("virtual-card-user-local-check", false)
            ) {
                // The counter is raised before launching, so the next pass sees the new value.
                viewModel.requestCounter++
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null, { enqueueCardStatusWork(
                        viewModel,
                        cardsList,
                        CardWorkNames.payCardsCheckName()
                    ) }
                , 3
                )
            }
        }
        if (!viewModel.isCheckingStatus && viewModel.requestCounter > 0) {
            viewModel.reloadAll(false)
        }
    } else if (tag == CardWorkNames.processingCardsCheckName()) {
        viewModel.isProcessing =
            (state == 2
                    || state == 1
                    || state == 5)
        viewModel.isLinkedState.setValue(viewModel.isCheckingStatus
                || viewModel.isProcessing
                || viewModel.isRenewing)
        // The end of processing reloads with true; the other two jobs reload with false.
        if (!viewModel.isProcessing && viewModel.requestCounter > 0) {
            viewModel.reloadAll(true)
        }
    } else if (tag == CardWorkNames.backgroundCardsCheckName()) {
        // Only state 2 counts as busy for the background check.
        viewModel.isRenewing = state == 2
        viewModel.isLinkedState.setValue(viewModel.isProcessing || viewModel.isCheckingStatus || viewModel.isRenewing)
        if (!viewModel.isRenewing && viewModel.requestCounter > 0) {
            viewModel.reloadAll(false)
        }
    }

}
