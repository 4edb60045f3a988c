package app.main

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.activity.NewMainActivity
import ui.OperationsFragment

/**
 * If a list is hidden behind a visible detail, it is shown again instead of being rebuilt.
 * Otherwise a new list is created.
 */
internal fun CoroutineScope.operationsList(activity: NewMainActivity) {
    activity.prepareScreenSwitch()
    activity.updateToolbarState(activity.stateMain, null)
    activity.getBlueBG().visibility = View.GONE
    activity.dismissBottomSheets()
    val fragment = activity.help
    val operationFragment = activity.transportFragment
    if (fragment != null && fragment.isHidden && operationFragment != null && operationFragment.isVisible) {
        try {
            val transaction = activity.supportFragmentManager.beginTransaction()
            // Hides the detail and shows the list in one animated transaction, keeping both
            // fragments attached.
            transaction.setCustomAnimations(2130772003, 2130772001)
            transaction.hide(operationFragment)
            transaction.show(fragment)
            transaction.commit()
            activity.setHomeUpEnabled(false)
            val title = activity.getString(2131951689)
            NewMainActivity.setTitles(8, title, null, activity, false)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
        }
    } else {
        activity.refreshCards()
        try {
            // If construction fails, the method returns before the transaction, so help!! is never
            // reached on this path.
            activity.help = OperationsFragment(null, null)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
            return
        }
        try {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(2131362139, activity.help!!, "operations_list_fragment")
            transaction.commit()
            activity.setHomeUpEnabled(false)
            val title = activity.getString(2131951689)
            NewMainActivity.setTitles(8, title, null, activity, false)
        } catch (e: Exception) {
            if (this.coroutineContext.isActive) {
                activity.showError(e)
            }
        }
    }
}
