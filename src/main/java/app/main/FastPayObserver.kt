/*
 * Reacts to LiveData changes for FastPayActivity, with workSource choosing how the value is read.
 * Sources 0 and 5, and any unlisted value, turn WorkManager WorkInfo lists for three card-check
 * jobs into work states on the virtual card view model. Source 1 clears the no-connection state
 * and source 2 records the toolbar subtitle. Source 3 decides the first screen, and source 4
 * routes the next operation by status to processing, an error screen, a waiting screen or a
 * restarted flow.
 */
package app.main

import kotlinx.coroutines.launch
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.sync.CardWorkNames
import app.log.ErrorLogger
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.R

// FastPayActivity observer; workSource selects the observed value: work states,
// server connection, icon title, startup flag or the next operation.
class FastPayObserver(
    private val activity: FastPayActivity,
    private val workSource: Int
) : Observer<Any?> {

    /**
     * Each branch casts value to the type its source emits, so an observer built with the wrong
     * workSource can fail with ClassCastException.
     */
    override fun onChanged(value: Any?) {
        when (workSource) {
            0 -> {
                // This is a nullable cast: a null or empty list is logged as EMPTY and reported as
                // state 6.
                val workInfos = value as List<androidx.work.WorkInfo>?
                val logger = AppUtils.logger
                if (workInfos.isNullOrEmpty()) {
                    Logger2.log(logger, "workmngObserve", CardWorkNames.backgroundCardsCheckName() + " | EMPTY")
                    activity.getVirtualCardViewModel().setWorkState(6, CardWorkNames.backgroundCardsCheckName())
                } else {
                    for (workInfo in workInfos) {
                        val workName = CardWorkNames.backgroundCardsCheckName()
                        Logger2.log(logger, "workmngObserve", workName + " | " + workInfo.id.toString() + ": " + ErrorLogger.getErrorText(workInfo.state.ordinal + 1))
                        // The state is the WorkInfo.State ordinal plus one, so ENQUEUED is 1,
                        // RUNNING 2, SUCCEEDED 3, FAILED 4, BLOCKED 5 and CANCELLED 6. CANCELLED
                        // therefore gives the same value as an empty list. Each WorkInfo is passed
                        // in list order.
                        activity.getVirtualCardViewModel().setWorkState(workInfo.state.ordinal + 1, CardWorkNames.backgroundCardsCheckName())
                    }
                }
            }
            1 -> {
                val active = value as Boolean
                // Only a true value while the activity is RESUMED counts. A false value, or a
                // change while in the background, leaves the connection state untouched.
                if (active && activity.lifecycle.currentState == androidx.lifecycle.Lifecycle.State.RESUMED) {
                    val logger = AppUtils.logger
                    Logger2.log(logger, "INTERNET CHECK", "SERVER CONNECTION AVAILABLE NOW")
                    val serverConnect = activity.serverConnectViewModel
                    serverConnect.checking = false
                    serverConnect.noConnection.setValue(false)
                    App.mapEnabled = true
                    // Any exception while updating the loading screen's check button is swallowed,
                    // so the connection flags set above stay applied.
                    try {
                        val loading = activity.loadingFragment
                        if (loading != null && loading.isVisible) {
                            Logger2.log(logger, "VIR_POS", "updateCheckButton execute 0")
                            activity.loadingFragment?.updateCheckButton(false)
                        }
                    } catch (e1: Exception) {
                    }
                }
            }
            2 -> {
                val title = value as String
                Logger2.log(AppUtils.logger, "getIcon", title)
                // The title is stored on the activity in every case. It is put on the toolbar now
                // only if the loading fragment is visible, in layout or resumed.
                activity.lastTitle = title
                if (activity.loadingFragment?.isVisible == true || activity.loadingFragment?.isInLayout == true || activity.loadingFragment?.isResumed == true) {
                    activity.setToolbarTitles(activity.getString(R.string.title_virtual_card), activity.lastTitle, true)
                }
            }
            3 -> {
                val firstTime = value as Boolean
                // unusedFlag acts as a one-shot gate: once the else branch sets it, later values
                // are ignored. A true value with no cards loaded opens the next screen without
                // setting it.
                if (!activity.unusedFlag) {
                    if (firstTime && !activity.getVirtualCardViewModel().cardsLoaded) {
                        activity.openNextScreen(false)
                    } else {
                        activity.unusedFlag = true
                        activity.resetVirtualCard()
                    }
                }
            }
            4 -> {
                val nextOp = value as OperationItem?
                if (nextOp != null) {
                    Logger2.log(AppUtils.logger, "TransportCard", "GoToPay_OP_" + nextOp.status)
                    when (nextOp.status) {
                        // These statuses, like any unlisted status, stop the cancel timer and hand
                        // the operation id to processOperation.
                        101, 102, 103, 201, 202 -> {
                            activity.cancelFragment?.cancelTimer()
                            activity.processOperation(nextOp.id, null)
                        }
                        100 -> {
                            activity.cancelFragment?.cancelTimer()
                            val errorShown = activity.payErrorFragment
                            // Returns early when the pay error fragment is already visible, so it
                            // is not shown twice.
                            if (errorShown != null && errorShown.isVisible) return
                            activity.lifecycleScope.launch { ShowPayError(activity).show() }
                        }
                        1 -> {
                            // Status 1 restarts the flow with argument 30 when mode is 1 or 2 or
                            // format is 1. Otherwise it shows the waiting screen, unless the
                            // cancel fragment is already visible.
                            if (nextOp.mode == 1 || nextOp.mode == 2 || nextOp.format == 1) {
                                activity.cancelFragment?.cancelTimer()
                                FastPayActivity.startFlow(activity, true, false, false, 30)
                            } else {
                                val menu = activity.cancelFragment
                                if (menu != null && menu.isVisible) return
                                activity.lifecycleScope.launch { ShowPayWaiting(activity).show() }
                            }
                        }
                        // Unlike status 1, these statuses never stop the cancel timer.
                        0, 2, 3 -> {
                            val menu = activity.cancelFragment
                            if (menu == null || !menu.isVisible) {
                                activity.lifecycleScope.launch { ShowPayWaiting(activity).show() }
                            }
                        }
                        200 -> {
                            activity.cancelFragment?.cancelTimer()
                            FastPayActivity.startFlow(activity, true, false, false, 30)
                        }
                        else -> {
                            activity.cancelFragment?.cancelTimer()
                            activity.processOperation(nextOp.id, null)
                        }
                    }
                }
            }
            // Same handling as source 0, for the pay-cards check job.
            5 -> {
                val workInfos = value as List<androidx.work.WorkInfo>?
                val logger = AppUtils.logger
                if (workInfos.isNullOrEmpty()) {
                    Logger2.log(logger, "workmngObserve", CardWorkNames.payCardsCheckName() + " | EMPTY")
                    activity.getVirtualCardViewModel().setWorkState(6, CardWorkNames.payCardsCheckName())
                } else {
                    for (workInfo in workInfos) {
                        val workName = CardWorkNames.payCardsCheckName()
                        Logger2.log(logger, "workmngObserve", workName + " | " + workInfo.id.toString() + ": " + ErrorLogger.getErrorText(workInfo.state.ordinal + 1))
                        activity.getVirtualCardViewModel().setWorkState(workInfo.state.ordinal + 1, CardWorkNames.payCardsCheckName())
                    }
                }
            }
            else -> {
                // Same handling, for the processing-cards check job; this branch also catches any
                // unlisted workSource.
                val workInfos = value as List<androidx.work.WorkInfo>?
                val logger = AppUtils.logger
                if (workInfos.isNullOrEmpty()) {
                    Logger2.log(logger, "workmngObserve", CardWorkNames.processingCardsCheckName() + " | EMPTY")
                    activity.getVirtualCardViewModel().setWorkState(6, CardWorkNames.processingCardsCheckName())
                } else {
                    for (workInfo in workInfos) {
                        val workName = CardWorkNames.processingCardsCheckName()
                        Logger2.log(logger, "workmngObserve", workName + " | " + workInfo.id.toString() + ": " + ErrorLogger.getErrorText(workInfo.state.ordinal + 1))
                        activity.getVirtualCardViewModel().setWorkState(workInfo.state.ordinal + 1, CardWorkNames.processingCardsCheckName())
                    }
                }
            }
        }
    }
}
