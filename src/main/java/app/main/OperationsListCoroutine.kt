/*
 * Brings the main activity to the operations list screen. If a list fragment already exists hidden
 * behind a visible operation detail, the transaction hides the detail and shows the list with an
 * exit animation. Otherwise it refreshes cards, builds a new OperationsFragment into help and adds
 * it tagged "operations_list_fragment". Both paths disable up-navigation and set the operations
 * title. Failures reach showError only while the coroutine is active.
 */
package app.main

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.activity.NewMainActivity
import ui.OperationsFragment
import ru.cyvezo.transport.R

internal fun CoroutineScope.operationsList(activity: NewMainActivity) {
    activity.prepareScreenSwitch()
    activity.updateToolbarState(activity.stateMain, null)
    activity.getBlueBG().visibility = View.GONE
    activity.dismissBottomSheets()
    val fragment = activity.help
    val operationFragment = activity.transportFragment
    // All four checks must hold. On the first visit help is null, so the new-fragment branch runs.
    if (fragment != null && fragment.isHidden && operationFragment != null && operationFragment.isVisible) {
        try {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.screen_hold, R.anim.screen_exit_right)
            // Hiding keeps the detail fragment in the manager and in transportFragment instead of
            // destroying it.
            transaction.hide(operationFragment)
            transaction.show(fragment)
            transaction.commit()
            activity.setHomeUpEnabled(false)
            val title = activity.getString(R.string.title_operations)
            NewMainActivity.setTitles(8, title, null, activity, false)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
        }
    } else {
        activity.refreshCards()
        try {
            activity.help = OperationsFragment(null, null)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
            // Returning here ensures help!! below is never reached after a failed construction.
            return
        }
        try {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(R.id.content_fragment_container, activity.help!!, "operations_list_fragment")
            transaction.commit()
            activity.setHomeUpEnabled(false)
            val title = activity.getString(R.string.title_operations)
            NewMainActivity.setTitles(8, title, null, activity, false)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
        }
    }
}
