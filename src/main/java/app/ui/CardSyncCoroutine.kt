/*
 * Syncs an NFC card for a card view model. It probes the tag on the IO dispatcher, publishes the
 * card and a status map keyed by operation id, optionally refreshes payment methods, and turns
 * failures into an error step. Steps run in a fixed order: UI flags first, then the probe, the
 * results, and a final pause.
 */
package app.ui

import android.nfc.Tag
import app.analytics2.FeatureFlags
import app.card.sync.NfcTagProbeCoroutine
import app.card.sync.SyncCallbacks
import app.api.ApiException
import app.errors.ErrorLogger
import app.analytics2.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.fragment.CardNfcFragmentViewModel

/**
 * Shows the initial step, disables input and sets scanning. Scanning is cleared after the
 * closing 1500 ms delay, on success and on a caught exception alike, or at once if cancelled.
 */
suspend fun CoroutineScope.cardSync(fragment: CardNfcFragmentViewModel, tag: Tag) {
    val component = fragment.cityExport
    val errorLiveData = fragment.loading
    errorLiveData.value = fragment.initialStep
    fragment.enabled.value = false
    fragment.scanning = true
    try {
        val worker: workers.CardWorker = component.cardWorker

        // NfcTagProbeCoroutine is the block run on Dispatchers.IO. If its result is not a
        // SyncCallbacks, the cast throws, and the catch below treats that as an unhandled error.
        val balanceData = withContext(
            Dispatchers.IO,
            NfcTagProbeCoroutine(
                tag,
                worker
            )
        ) as SyncCallbacks
        fragment.card.value = balanceData
        // Results are keyed by operation id, and that same key is used for the status map.
        val cardResults = balanceData.loadState() as HashMap<Int, CardCheckResult>

        for ((operationId, cardCheckResult) in cardResults) {
            val syncResult = cardCheckResult.syncResult
            if (syncResult != null && syncResult.imagePresence) {
                component.syncDBWorker.saveSync(syncResult.number, operationId)
            }
        }

        val successMap = HashMap<Int, SectorOperationInfo>()

        // Derives at most one status per operation. An image present gives 1. With no sync result,
        // syncError 9 or 10 is passed through as the status. Otherwise options.sync == 1 gives 18
        // with the active operation's fields. options.sync == 0 with an active operation gives its
        // status only if it is 2 or 3; for example, active status 5 becomes 17. Any other case
        // leaves status null.
        for ((operationId, cardCheckResult) in cardResults) {
            var status: Int? = null
            var operation: Int? = null
            var type: Int? = null
            var mode: Int? = null
            var format: Int? = null
            val syncResult = cardCheckResult.syncResult
            if (syncResult != null) {
                if (syncResult.imagePresence) {
                    status = 1
                    operation = cardCheckResult.syncOperation
                    component.syncDBWorker.saveSync(syncResult.number, operationId)
                }
            } else {
                val errorCode = cardCheckResult.syncError
                if (errorCode == null || errorCode.toInt() != 9) {
                    if (cardCheckResult.syncError == null || cardCheckResult.syncError?.toInt() != 10) {
                        val cardOptions = cardCheckResult.options
                        if (cardOptions != null && cardOptions.sync == 1) {
                            val activeOp = cardOptions.activeOperation
                            status = 18
                            operation = activeOp?.id
                            type = activeOp?.type
                            mode = activeOp?.mode
                            format = activeOp?.format
                        } else if (cardOptions != null && cardOptions.sync == 0) {
                            val activeOp = cardOptions.activeOperation
                            if (activeOp != null) {
                                operation = activeOp.id
                                type = activeOp.type
                                mode = activeOp.mode
                                format = activeOp.format
                                // Statuses 2 and 3 are reported as they are, anything else as 17
                                status = if (activeOp.status == 2 || activeOp.status == 3) activeOp.status else 17
                            }
                        }
                    } else {
                        status = cardCheckResult.syncError
                        operation = cardCheckResult.syncOperation
                    }
                } else {
                    status = cardCheckResult.syncError
                    operation = cardCheckResult.syncOperation
                }
            }
            // Operations whose status stayed null are left out of the map entirely.
            if (status != null) {
                successMap[operationId] = SectorOperationInfo(
                    status,
                    operation,
                    type,
                    mode,
                    format
                )
            }
        }

        // Payment methods are loaded only when purchase type 1 is enabled and type 0 is not. A
        // load failure publishes an empty list instead of aborting the sync.
        if (FeatureFlags.isCardPurchaseType1() && !FeatureFlags.isCardPurchaseType0()) {
            val cardsLiveData = fragment.cards
            val paymethods = try {
                component.paymethodsWorker.loadPaymethods()
            } catch (e: Exception) {
                emptyList()
            }
            cardsLiveData.value = paymethods
        }

        // The status map is published before the raw results, and both are published only after
        // every earlier step has succeeded.
        fragment.sectorOperations.value = successMap
        fragment.error.value = cardResults

    } catch (e: Exception) {
        var isHandled = false
        if (e is ApiException) {
            val httpCode = e.code
            when (httpCode) {
                -22, -23, -21, -20, 1 -> {
                    isHandled = true
                }
            }
        }
        val nfcState = fragment.nfcState
        if (isHandled) {
            val apiEx = (e as ApiException).code
            fragment.errorCode.value = apiEx
            errorLiveData.value = fragment.errorStep
            // Code -23 is still reported, together with the NFC state.
            if (apiEx == -23) {
                ErrorLogger.reportError(e, nfcState)
            }
            try {
                // Code -22 removes the success-writing counter from the review_status preferences
                // and resets reviewStatusChecked. Any failure in doing so is ignored.
                if (e.code == -22) {
                    val editor = App.context().getSharedPreferences("review_status", 0).edit()
                    editor.remove("success-writing-count")
                    editor.commit()
                    AppUtils.reviewStatusChecked = false
                }
            } catch (ignored: Exception) {
            }
        } else {
            // Unhandled errors reset the loading value to 0.
            errorLiveData.value = 0
            // A cancelled coroutine is inactive, so a cancellation caught here resets the UI but
            // is not reported.
            if (this.coroutineContext.isActive) {
                ErrorLogger.reportError(e, nfcState)
            }
        }
    }
    try {
        delay(1500L)
    } finally {
        fragment.scanning = false
    }
}
