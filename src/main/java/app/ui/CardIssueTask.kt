/*
 * Issues a card through the shared VirtualCardViewModel, then refreshes profile-derived state. run
 * polls status and sets isSyncing. It resolves the vid for cardType, gets an issue URL from a new
 * card session and publishes a CardIssueOperation on cardsState. It then records the vid's last
 * status, clears cardsState and reloads with the card. Any exception stops the issue steps: an
 * ApiException is logged to balanceState unless the scope is cancelled, and other exceptions are
 * swallowed. Afterwards isSyncing is cleared, profiles are re-requested with renew, and
 * syncCards(false) runs whether or not requestProfiles throws.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.api.ApiException
import a.CoroutineLauncher
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class CardIssueTask(
    private val viewModel: VirtualCardViewModel,
    private val cardType: String,
    private val productIndex: Int,
    private val tariffIndex: Int
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            VirtualCardViewModel.pollStatus(viewModel)
            viewModel.isSyncing = true

            // The !! throws NullPointerException when no vid matches; the catch below receives it
            // but does not log it, since it is not an ApiException.
            val vid = viewModel.findVidByNumber(cardType)!!
            val cardWorker = viewModel.cityExport.cardWorker.createCardSession()
            val url = cardWorker.getIssueUrl(productIndex, tariffIndex, cardType)
            val op = CardIssueOperation(
                id = vid,
                url = url
            )
            viewModel.cardsState.value = op

            viewModel.selectedNumber = vid
            viewModel.cityExport.virtualCipurseCardWorker.updateCardLastStatus(
                vid,
                1
            )

            // The operation is published and then cleared within one run, so observers of
            // cardsState see it only briefly before reloadAll.
            viewModel.cardsState.value = null
            viewModel.reloadAll(withCard = true)
        } catch (e: Exception) {
            if (e is ApiException) {
                // A cancelled scope suppresses logging, so an ApiException raised during
                // cancellation does not reach balanceState.
                val isCancelled = CoroutineLauncher.isCancelled(scope.coroutineContext)
                if (!isCancelled) {
                    ErrorLogger.log(
                        e,
                        target = viewModel.balanceState
                    )
                }
            }
        }

        viewModel.isSyncing = false
        try {
            VirtualCardViewModel.requestProfiles(viewModel, renew = true)
            // Failures while deriving the states below are swallowed here; only a requestProfiles
            // failure reaches the outer catch.
            try {
                viewModel.expDateState.value = viewModel.userProfiles
                // This keeps profiles whose number matches no card in cardNumbersByVid, treating a
                // null map as empty; with profiles A and B and a card numbered A, colorState
                // becomes [B].
                viewModel.colorState.value = viewModel.userProfiles.filter { item ->
                    !(viewModel.cardNumbersByVid.value ?: HashMap()).values.map { it.number }
                        .contains(item.number)
                }
                viewModel.profileState.value = if (FeatureFlags.isCardProfilesEnabled) {
                    viewModel.userProfiles.filter { it.status == 200 }
                } else {
                    emptyList()
                }
                VirtualCardViewModel.updateActivateProfiles(viewModel)
            } catch (_: Exception) {}
        } catch (_: Exception) {
            viewModel.syncCards(false)
            return
        }
        viewModel.syncCards(false)
    }
}
