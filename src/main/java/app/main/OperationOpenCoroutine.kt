/*
 * Switches the main activity to one operation's detail screen. It resets the toolbar, hides the
 * blue background and closes the drawer sheet, keyboard and other bottom sheets. Then it adds an
 * OperationDetailFragment tagged "operation_fragment" to the content container and sets
 * up-navigation and titles.
 */
package app.main

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.operation.OperationItem
import app.ui.OperationDetailFragment
import ru.cyvezo.transport.R

internal fun CoroutineScope.openOperation(activity: NewMainActivity, item: OperationItem, source: String) {
    activity.prepareScreenSwitch()
    activity.updateToolbarState(activity.stateMain, null)
    activity.getBlueBG().visibility = View.GONE
    val sheet = activity.drawerBottomSheet
    if (sheet != null && sheet.isVisible) sheet.dismiss()
    try {
        activity.dismissKeyboard()
    } catch (_: Exception) {}
    activity.dismissBottomSheets()
    try {
        val fragment = OperationDetailFragment(item.id, item, source, false)
        // Stored in transportFragment so operationsList can later hide it and show the list again.
        activity.transportFragment = fragment
        val help = activity.help
        // A visible list is removed in the same transaction with an enter-over animation.
        // Otherwise the detail is simply added on top, leaving any hidden list in the fragment
        // manager.
        if (help != null && help.isVisible) {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.screen_enter_over, R.anim.screen_hold)
            ft.remove(help)
            ft.add(R.id.content_fragment_container, fragment, "operation_fragment")
            ft.commit()
        } else {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(R.id.content_fragment_container, fragment, "operation_fragment")
            ft.commit()
        }
        activity.setHomeUpEnabled(true)
        val title = activity.getString(R.string.title_operation_info)
        // The subtitle comes from the operation_number_format string with item.id substituted.
        val subtitle = activity.getString(R.string.operation_number_format).format(item.id)
        NewMainActivity.setTitles(8, title, subtitle, activity, false)
    } catch (e: Exception) {
        // Errors are shown only while the coroutine is still active, so a cancelled scope stays
        // silent.
        if (this.coroutineContext.isActive) {
            activity.showError(e)
        }
    }
}
