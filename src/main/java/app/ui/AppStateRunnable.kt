/*
 * Runs one of several refresh actions, chosen by the constructor's integer, against the virtual
 * card view model of the activity stored in App.currentActivity. The activity is cast to
 * FastPayActivity when App.appVisible is true and to NewMainActivity otherwise. The shared fields
 * App.debugMode and App.activityCount decide whether a reload happens.
 */
package app.ui

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity

class AppStateRunnable(val mType: Int) : Runnable {
    override fun run() {
        when (mType) {
            0 -> doNothing()
            1 -> doNothing() // AlarmManagerSchedulerBroadcastReceiver.lambda$onReceive$0, an empty method
            // Type 2 acts only while App.debugMode is set and clears it at the end, so a repeat
            // run does nothing until the flag is set again; activityCount is left at -2.
            2 -> if (App.debugMode) {
                if (App.appVisible) {
                    val activity = App.currentActivity as FastPayActivity
                    try {
                        activity.virtualCardViewModel.loadProfiles(-2)
                    } catch (e: Exception) {}
                } else {
                    val activity = App.currentActivity as NewMainActivity
                    try {
                        activity.virtualCardViewModel.loadProfiles(-2)
                    } catch (e: Exception) {}
                }
                App.activityCount = -2
                App.debugMode = false
            }
            else -> try {
                // Any other type reloads with 0 only when the count is not already 0, and it
                // writes 0 before loading, so back-to-back runs reload once.
                if (App.activityCount != 0) {
                    App.activityCount = 0
                    if (App.appVisible) {
                        (App.currentActivity as FastPayActivity).virtualCardViewModel.loadProfiles(0)
                    } else {
                        (App.currentActivity as NewMainActivity).virtualCardViewModel.loadProfiles(0)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun doNothing() {}

}
