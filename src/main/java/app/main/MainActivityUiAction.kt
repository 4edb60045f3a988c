/*
 * Runs one of several UI actions on NewMainActivity, selected by kind when the runnable executes.
 */
package app.main

import android.view.Gravity
import android.view.View
import androidx.transition.Slide
import androidx.transition.TransitionManager
import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.activity.NewMainActivity

class MainActivityUiAction(
    private val activity: NewMainActivity,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                try {
                    activity.operationMessage.visibility = View.GONE
                } catch (e: Exception) {
                }
            }
            // Clears the tracked current activity and the foreground flag before finishAffinity
            // closes this activity and those below it in the task.
            1 -> {
                AppState.currentActivity = null
                try {
                    AppUtils.isInForeground = false
                } catch (e: Exception) {
                }
                activity.finishAffinity()
            }
            2 -> {
                activity.exitPressed = false
            }
            else -> {
                try {
                    val slide = Slide()
                    slide.slideEdge = Gravity.TOP
                    slide.duration = 600L
                    slide.addTarget(activity.operationMessage)
                    // The delayed transition must begin before the visibility change, so that the
                    // message slides out through the top edge over 600 ms instead of vanishing at
                    // once.
                    TransitionManager.beginDelayedTransition(activity.rootGroup, slide)
                    activity.operationMessage.visibility = View.GONE
                } catch (e: Exception) {
                }
            }
        }
    }
}
