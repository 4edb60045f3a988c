/*
 * Runs an endless polling loop that keeps virtual card statuses fresh for the view model. On each
 * pass, if card mode is allowed and refresh is not blocked, it checks whether the current activity
 * is resumed, or whether force is set. If so, it collects the card ids that need a status check
 * and enqueues that work under a unique name in viewModelScope. It then works out the next sleep
 * from the stored statuses and waits. The loop only ends when the coroutine is cancelled, for
 * example at delay.
 */
package app.ui

import a.CoroutineLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.sync.CardWorkNames
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import java.util.concurrent.TimeUnit

class VirtualCardRefresher(
    private val model: VirtualCardViewModel,
    private val force: Boolean
) {
    suspend fun refresh() {
        while (true) {
            try {
                // A disabled or blocked pass still clears busy and falls through to the delay, so
                // polling continues and resumes on its own later.
                if (!FeatureFlags.canUseCardMode2() || model.getRefreshBlocked()) {
                    model.busy = false
                } else {
                    // App.appVisible picks which activity to inspect: FastPayActivity when true,
                    // NewMainActivity otherwise. A failed cast is caught below, and the pass then
                    // goes straight to the delay.
                    val visible = if (App.appVisible) {
                        val fastActivity = App.currentActivity as FastPayActivity
                        fastActivity.lifecycle.currentState
                            .isAtLeast(Lifecycle.State.RESUMED)
                    } else {
                        val activity = App.currentActivity as NewMainActivity
                        activity.lifecycle.currentState
                            .isAtLeast(Lifecycle.State.RESUMED)
                    }
                    if (visible || force) {
                        model.busy = false
                        val cards = model.cityExport
                            .virtualCipurseCardWorker.getUserCardsList()
                        val toCheck = ArrayList<String>()
                        for (vid in cards) {
                            // Flagged ids are skipped entirely, even when they match the card
                            // marked for a recent check.
                            if (App.getLockHolder().isVidFlagged(vid)) continue
                            val status = model.getCardLastStatus(vid)
                            // A card is queued if its last status is -2, -1, 0, 1 or 2, if its
                            // last check is at least the threshold away from now (abs also covers
                            // a clock set back), or if it is the card marked for a recent check.
                            if (status == 0 || status == 1 || status == 2 ||
                                status == -2 || status == -1 ||
                                Math.abs(
                                    System.currentTimeMillis() -
                                        model.cityExport
                                            .virtualCipurseCardWorker
                                            .getCardLastStatusTime(vid)
                                ) >= (if (App.appVisible) {
                                    // The 36-hour threshold applies only with appVisible and
                                    // status 200. For example, a status-200 card last checked 40
                                    // hours ago is queued, while one checked 30 hours ago is not,
                                    // unless it is marked.
                                    if (model.getCardLastStatus(vid) == 200) {
                                        TimeUnit.HOURS.toMillis(36L)
                                    } else {
                                        model.getStatusCheckInterval()
                                    }
                                } else {
                                    model.getStatusCheckInterval()
                                }) || vid == model.getCardToCheckRecently()
                            ) {
                                toCheck.add(vid)
                            }
                        }
                        if (toCheck.isNotEmpty()) {
                            val uniqueWorkName =
                                CardWorkNames.processingCardsCheckName()
                            // Enqueuing runs in its own coroutine, so this loop does not wait for
                            // it.
                            model.viewModelScope.launch {
                                enqueueCardStatusWork(
                                    model,
                                    toCheck,
                                    uniqueWorkName
                                )
                            }
                        }
                        // The marker is cleared on every resumed or forced pass, even when nothing
                        // was queued.
                        model.setCardToCheckRecently(null)
                    } else {
                        // busy is set only when the pass was skipped because the screen was not
                        // resumed and force was off.
                        model.busy = true
                    }
                }
            } catch (ignored: Exception) {
                // noop
            }

            // This part runs after every pass, including failed ones. It sits outside the try, so
            // an exception here ends refresh(). The card ids come from a "|"-joined string in the
            // regional group, and a missing value gives no cards.
            val checkingStatus = model
            val regionGroup = SettingsKeys.getRegionalVCardGroupName(
                SecureSettings.getRegionGroup(),
                AppState.regionId
            )
            val rawUserSet = App.getLockHolder().readString(
                regionGroup,
                0,
                "virtual-card-user-set",
                null
            )
            val userSet =
                if (rawUserSet != null) rawUserSet.split("|") else emptyList()
            val cardList: MutableList<String> = ArrayList(userSet)
            val statuses =
                ArrayList<Int>(cardList.size)
            for (vid in cardList) {
                statuses.add(checkingStatus.getCardLastStatus(vid))
            }
            var hasCheckingStatus = false
            for (status in statuses) {
                if (status == 0 || status == 1 ||
                    status == 2 || status == -2 || status == -1
                ) {
                    hasCheckingStatus = true
                    break
                }
            }
            var nextInterval: Long
            // A card still in status -2 to 2, or a pending marker, selects the idle interval.
            // Otherwise the regular status interval is used.
            if (hasCheckingStatus || model.getCardToCheckRecently() != null) {
                nextInterval = model.getStatusIdleCheckInterval()
            } else {
                nextInterval = model.getStatusCheckInterval()
            }
            delay(nextInterval)
        }
    }
}
