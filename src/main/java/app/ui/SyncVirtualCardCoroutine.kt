/*
 * Runs one sync of a virtual card through the view model. It marks the view model as loading and
 * flags cardId in App.lockHolder, then opens a card session. It checks the card's results on the
 * IO dispatcher, saves the synced sectors, and publishes a per-sector status map along with the
 * raw results. A caught exception clears loadedState and may post an error event. After the try
 * block, the card is unflagged, every published state is cleared, and data, shortcuts, visual info
 * and widgets are refreshed, with errors from those refreshes ignored.
 */
package app.ui

import androidx.fragment.app.FragmentActivity
import app.analytics2.FeatureFlags
import app.api.ApiException
import app.card.sync.checkCardResults
import app.events.CardActionEvent
import app.card.sync.VirtualCardRepository
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class SyncVirtualCardCoroutine(
    private val viewModel: VirtualCardViewModel,
    private val cardId: String,
    private val activity: FragmentActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Set back to false both in the catch block and in the cleanup below.
            viewModel.loadedState.value = true
            // The catch block reports errors only while this flag is true; the cleanup resets it
            // to false.
            viewModel.hasBackgroundWarning = true
            App.lockHolder.addFlaggedVid(cardId)
            viewModel.pollStatus()
            viewModel.isLoadingCards = true
            val sesResult = viewModel.cityExport.cardWorker.createCardSession()
            viewModel.messageState.value = sesResult
            // If the session result is not a VirtualCardRepository, this cast throws and lands in
            // the catch block like any other failure.
            val repository = sesResult as VirtualCardRepository
            val results = withContext(Dispatchers.IO) {
                checkCardResults(repository, cardId)
            }

            // First pass: save every sector whose sync result has imagePresence.
            for ((sector, check) in results) {
                check.syncResult?.let {
                    if (it.imagePresence) {
                        viewModel.cityExport.syncDBWorker.saveSync(check.syncResult!!.number, sector)
                    }
                }
            }
            val setOfPrices = HashMap<Int, SectorOperationInfo>()
            for ((sector, info) in results) {
                // Each field stays null unless a branch sets it. A sector with a sync result but
                // no imagePresence leaves status null and is left out of setOfPrices.
                var status: Int? = null
                var operation: Int? = null
                var type: Int? = null
                var mode: Int? = null
                var format: Int? = null
                val syncResult = info.syncResult
                if (syncResult != null) {
                    if (syncResult.imagePresence) {
                        status = 1
                        operation = info.syncOperation
                        viewModel.cityExport.syncDBWorker.saveSync(info.syncResult!!.number, sector)
                    }
                } else if (info.syncError == 9 || info.syncError == 10) {
                    status = info.syncError
                    operation = info.syncOperation
                } else if (info.options?.sync == 1) {
                    operation = info.options?.activeOperation?.id
                    status = 18
                    type = info.options?.activeOperation?.type
                    mode = info.options?.activeOperation?.mode
                    format = info.options?.activeOperation?.format
                } else if (info.options?.sync == 0 && info.options?.activeOperation != null) {
                    operation = info.options?.activeOperation?.id
                    type = info.options?.activeOperation?.type
                    mode = info.options?.activeOperation?.mode
                    format = info.options?.activeOperation?.format
                    val st = info.options?.activeOperation?.status
                    // An active-operation status of 2 or 3 is kept; any other value, including
                    // null, becomes 17, so st = 5 gives 17.
                    status = if (st == 2 || st == 3) st else 17
                }
                if (status != null) {
                    setOfPrices[sector] = SectorOperationInfo(status, operation, type, mode, format)
                }
            }
            // Payment methods load only when type 1 is on and types 0 and 2 are both off; a failed
            // load publishes an empty list.
            if (FeatureFlags.isCardPurchaseType1() &&
                !FeatureFlags.isCardPurchaseType0() &&
                !FeatureFlags.isCardPurchaseType2()
            ) {
                viewModel.visualInfoState.value = try {
                    viewModel.cityExport.paymethodsWorker.loadPaymethods()
                } catch(e: Exception) {
                    emptyList()
                }
            }
            viewModel.periodsState.value = setOfPrices
            viewModel.pricesState.value = results
        } catch(e: Exception) {
            viewModel.loadedState.value = false
            if (viewModel.hasBackgroundWarning) {
                when {
                    // Listed ApiException codes are always posted, with -21 replaced by a generic
                    // ApiException(500). Any other exception, including an ApiException with an
                    // unlisted code, is posted only while the scope is still active.
                    e is ApiException &&
                        e.code in setOf(
                            -21, -22, -20, -23, 1
                        ) ->
                        if (e.code == -21) {
                            viewModel.shortcutState.value =
                                CardActionEvent(ApiException(500))
                        } else {
                            ErrorLogger.postError(e, viewModel.shortcutState)
                        }
                    scope.coroutineContext.isActive ->
                        ErrorLogger.postError(e, viewModel.shortcutState)
                }
            }
        }
        // Runs after the try block finishes or an exception is caught.
        App.lockHolder.removeFlaggedVid(cardId)
        viewModel.hasBackgroundWarning = false
        viewModel.shortcutState.value = null
        viewModel.pricesState.value = null
        viewModel.periodsState.value = null
        viewModel.visualInfoState.value = null
        viewModel.messageState.value = null
        viewModel.loadedState.value = false
        viewModel.isLoadingCards = false
        viewModel.reloadAll(true)
        // Shortcuts and visual info share one try block, so a failure in createCardShortcuts skips
        // getCardVisualInfo.
        try {
            viewModel.createCardShortcuts()
            viewModel.cityExport.virtualCipurseCardWorker.getCardVisualInfo(cardId)
        } catch (_: Exception) {
        }
        // Kept in its own try block, so the widget update still runs when the calls above fail.
        try {
            App.lockHolder.updateCardWidgets()
        } catch (_: Exception) {
        }
    }
}
