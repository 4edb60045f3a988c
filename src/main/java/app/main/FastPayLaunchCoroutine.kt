/*
 * Reloads the host fragment's status, then routes its activity: the fast-pay main flow when the
 * app is visible, otherwise a transport tab.
 */
package app.main

import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity

class FastPayLaunchCoroutine(private val host: SharedCardIssueFragment) {
    suspend operator fun invoke() {
        val mainActivity = host
        mainActivity.loadStatus()
        if (App.appVisible) {
            // requireActivity throws if the fragment is detached, and the cast throws if the host
            // activity is another type.
            val fastPayActivity = mainActivity.requireActivity() as FastPayActivity
            val i = FastPayActivity.INITIAL_STATE
            fastPayActivity.showMainFlow(false)
        } else {
            val newMainActivity = mainActivity.requireActivity() as NewMainActivity
            NewMainActivity.selectTransportTab(15, null, null, newMainActivity, false)
        }
    }
}
