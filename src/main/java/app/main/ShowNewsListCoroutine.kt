/*
 * Shows the news list in the main activity, reusing a hidden list when one is available. After
 * clearing the snackbar, toolbar state, background, keyboard and bottom sheets, it either reveals
 * the hidden list fragment behind a visible detail or builds a fresh list fragment that replaces
 * the container contents. Both paths disable the up arrow and set the info title.
 */
package app.main

import android.view.View
import app.ui.NewsListFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class ShowNewsListCoroutine(private val activity: NewMainActivity) {
    suspend operator fun invoke() {
        activity.dismissSnackbar()
        activity.updateToolbarState(activity.toolbarState, null)
        activity.getBlueBG().visibility = View.GONE
        try {
            activity.dismissKeyboard()
        } catch (e: Exception) {
        }
        val bottomSheetDialogFragment = activity.drawerBottomSheet
        if (bottomSheetDialogFragment != null && bottomSheetDialogFragment.isVisible()) {
            bottomSheetDialogFragment.dismiss()
        }
        activity.dismissBottomSheets()
        // All four checks must hold: both fragments exist, the list is hidden and the detail is
        // visible. Any other state, such as the first call, takes the rebuild path.
        if (activity.cardFragment != null && activity.ticketFragment != null &&
            activity.cardFragment!!.isHidden && activity.ticketFragment!!.isVisible()
        ) {
            // Go back from the open news item to the hidden list
            val supportFragmentManager = activity.supportFragmentManager
            val beginTransaction = supportFragmentManager.beginTransaction()
            // The enter animation applies to the list being shown and the exit animation to the
            // detail being hidden.
            beginTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            beginTransaction.hide(activity.ticketFragment!!)
            beginTransaction.show(activity.cardFragment!!)
            beginTransaction.commit()
            activity.setHomeUpEnabled(false)
            val string = activity.getString(R.string.info_title)
            NewMainActivity.setScreenTitle(8, string, null, activity, false)
        } else {
            // A fresh list fragment is stored in cardFragment, so a later news item opened over it
            // is shown on top of it.
            activity.refreshCards()
            activity.cardFragment = NewsListFragment()
            val supportFragmentManager2 = activity.supportFragmentManager
            val beginTransaction2 = supportFragmentManager2.beginTransaction()
            beginTransaction2.replace(R.id.content_fragment_container, activity.cardFragment!!, "news_list_fragment")
            beginTransaction2.commit()
            activity.setHomeUpEnabled(false)
            val string2 = activity.getString(R.string.info_title)
            NewMainActivity.setScreenTitle(8, string2, null, activity, false)
        }
    }
}
