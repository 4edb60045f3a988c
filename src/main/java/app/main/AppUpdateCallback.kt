/*
 * Acts as success, failure and completion listener for the splash screen's push-token fetch and
 * the RuStore in-app update flow, with the constructor's kind choosing what each callback does.
 * The update-info check (kind 2) either starts the update flow or lets the splash continue. When
 * it starts the flow, it attaches two new instances, kind 6 and kind 7, to the returned task, so
 * one class handles the whole chain. Most failure paths show the loading dots, set
 * updateFallbackDone and call refreshSplashState and routeNextScreen. The fragment's
 * updateFallbackDone flag is shared state that keeps the kind 6, kind 2 else-if and fallback
 * failure branches from routing twice.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import app.analytics2.AppUtils
import app.analytics2.Logger2 as Logger
import app.analytics2.SecureSettings
import app.core.AppHelper
import java.util.concurrent.TimeUnit
import app.log.ErrorLogger as SettingsReader
import ru.cyvezo.transport.activity.NewMainActivity
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import app.tasks.FailureListener
import app.tasks.SuccessListener

/**
 * kind is fixed at construction and selects the branch in onSuccess and onFailure(Throwable);
 * onComplete and onFailure(Exception) ignore it.
 */
class AppUpdateCallback(
    val fragment: SplashFragment,
    val kind: Int,
) : SuccessListener<Any>, OnFailureListener, FailureListener, OnCompleteListener<String> {

    override fun onSuccess(result: Any) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if a kind 0 listener gets anything other than
                // a String.
                val token = result as String
                SecureSettings.setPushToken(token)
                fragment.observeStatus()
            }
            2 -> {
                val updateInfo = result as AppUpdateInfo
                // Only updateAvailability 2 goes on to the timing check; any other value takes the
                // else branch and lets the splash move on.
                if (updateInfo.updateAvailability == 2) {
                    fragment.availableVersionCode = updateInfo.availableVersionCode.toInt()
                    val now = System.currentTimeMillis()
                    val lastCheck = AppHelper.getAppContext()
                        .getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getLong("update-time", 0)
                    // A positive diff becomes whole days, truncated: 36 hours gives 1, 10 hours
                    // gives 0, which the next lines turn into -1. A diff of zero or less gives -1.
                    // If "update-time" was never saved, lastCheck is 0, so the diff is the whole
                    // epoch time and the day count is very large.
                    val diff = now - lastCheck
                    fragment.daysSinceUpdate = if (diff > 0)
                        TimeUnit.MILLISECONDS.toDays(diff) else -1
                    if (fragment.daysSinceUpdate == 0L) fragment.daysSinceUpdate = -1
                    if (updateInfo.installStatus == 11
                        || updateInfo.installStatus == 1
                    ) {
                        fragment.appUpdateManagerRustore.registerListener(fragment.appUpdateListenerRustore)
                    }
                    val savedVersionCode = SettingsReader.getIntPreference(
                        0, fragment.availableVersionCode, "settings", "update-version"
                    )
                    // A version code different from the stored one forces daysSinceUpdate to 0, so
                    // the flow starts at once however recently the last check was.
                    if (fragment.availableVersionCode != savedVersionCode) {
                        fragment.daysSinceUpdate = 0
                    }
                    // With a threshold of 3, a count of 5 starts the flow and a count of 2 falls
                    // to the else-if. A count of -1 (less than a day, or a clock behind the saved
                    // time) never starts it.
                    if (fragment.daysSinceUpdate == 0L
                        || fragment.daysSinceUpdate >= fragment.updateDaysThreshold
                    ) {
                        fragment.appUpdateManagerRustore.registerListener(fragment.appUpdateListenerRustore)
                        val options = AppUpdateOptions.Builder()
                            .appUpdateType(0).build()
                        val task = fragment.appUpdateManagerRustore.startUpdateFlow(updateInfo, options)
                        // The kind 6 instance is handled in onSuccess, with an Int result code.
                        // The kind 7 instance falls into the else branch of onFailure(Throwable),
                        // which logs the error and routes once.
                        task.addListeners(AppUpdateCallback(fragment, 6), null)
                        task.addListeners(null, AppUpdateCallback(fragment, 7))
                    } else if (!fragment.updateFallbackDone) {
                        fragment.updateFallbackDone = true
                        fragment.refreshSplashState()
                        fragment.routeNextScreen()
                    }
                } else {
                    Logger.log(AppUtils, "UPDATE APP", "UPDATE NOT AVAILABLE")
                    fragment.dotsFront.visibility = View.VISIBLE
                    fragment.dotsBack.visibility = View.VISIBLE
                    fragment.updateFallbackDone = true
                    fragment.refreshSplashState()
                    fragment.routeNextScreen()
                }
            }
            6 -> {
                val resultCode = result as Int
                // On cancel, saveUpdatePrefs runs before routing. RESULT_OK only logs, and the
                // splash keeps waiting for install-status callbacks.
                if (resultCode == Activity.RESULT_CANCELED) {
                    fragment.dotsFront.visibility = View.VISIBLE
                    fragment.dotsBack.visibility = View.VISIBLE
                    if (!fragment.updateFallbackDone) {
                        fragment.saveUpdatePrefs()
                        fragment.updateFallbackDone = true
                        fragment.refreshSplashState()
                        fragment.routeNextScreen()
                    }
                }
                if (resultCode == Activity.RESULT_OK) {
                    Logger.log(AppUtils, "UPDATE APP", "USER START UPDATE OK")
                }
            }
            else -> {
                // Reached by every kind except 0, 2 and 6, and the cast assumes an AppUpdateInfo
                // result. Status 11 unregisters the listener, saves prefs and sets the flag. The
                // update is completed only while the splash is still visible. requireActivity
                // throws when the fragment is detached, which the catch absorbs.
                val updateInfo = result as AppUpdateInfo
                if (updateInfo.installStatus == 11) {
                    try {
                        fragment.appUpdateManagerRustore.unregisterListener(fragment.appUpdateListenerRustore)
                    } catch (_: Exception) {}
                    fragment.saveUpdatePrefs()
                    fragment.updateFallbackDone = true
                    try {
                        if ((fragment.requireActivity() as NewMainActivity).isSplashVisible()) {
                            val options = AppUpdateOptions.Builder()
                                .appUpdateType(0).build()
                            fragment.appUpdateManagerRustore.completeUpdate(options)
                        }
                    } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Status observation resumes whether or not the token task succeeded; the token is stored only
     * on success.
     */
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            SecureSettings.setPushToken(task.result as String)
        }
        fragment.observeStatus()
    }

    /**
     * This failure path is not gated by updateFallbackDone, so every call refreshes and routes.
     */
    override fun onFailure(e: Exception) {
        fragment.dotsFront.visibility = View.VISIBLE
        fragment.dotsBack.visibility = View.VISIBLE
        fragment.updateFallbackDone = true
        fragment.refreshSplashState()
        fragment.routeNextScreen()
    }

    override fun onFailure(e: Throwable) {
        when (kind) {
            3 -> {
                fragment.observeStatus()
            }
            4 -> {
                Logger.log(AppUtils, "UPDATE APP", "GET APP UPDATE INFO ERROR ${e.message}")
                fragment.dotsFront.visibility = View.VISIBLE
                fragment.dotsBack.visibility = View.VISIBLE
                fragment.updateFallbackDone = true
                fragment.refreshSplashState()
                fragment.routeNextScreen()
            }
            // Kind 5 calls completeUpdate on appUpdateManager without options, not on the RuStore
            // manager. It only does so when the flag was not yet set and the splash is visible,
            // and it never routes.
            5 -> {
                fragment.dotsFront.visibility = View.VISIBLE
                fragment.dotsBack.visibility = View.VISIBLE
                if (!fragment.updateFallbackDone) {
                    fragment.updateFallbackDone = true
                    try {
                        if ((fragment.requireActivity() as NewMainActivity).isSplashVisible()) {
                            fragment.appUpdateManager.completeUpdate()
                        }
                    } catch (_: Exception) {}
                }
            }
            else -> {
                Logger.log(AppUtils, "UPDATE APP", "ERROR ${e.message}")
                if (!fragment.updateFallbackDone) {
                    fragment.updateFallbackDone = true
                    fragment.refreshSplashState()
                    fragment.routeNextScreen()
                }
            }
        }
    }
}
