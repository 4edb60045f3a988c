/*
 * Opens one news item in the main activity's content area, or the news list when the id is
 * negative. It first clears overlays (snackbar, bottom sheets, keyboard) and points the bottom
 * navigation at the more item. It then swaps a detail fragment into the container and sets the up
 * arrow and the info title.
 */
package app.main

import android.view.View
import app.ui.NewsDetailFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class ShowNewsCoroutine(
    private val activity: NewMainActivity,
    private val newsId: Int
) {
    suspend operator fun invoke() {
        activity.dismissSnackbar()
        // A negative id means there is no single news item to open
        if (newsId < 0) {
            activity.showNewsList()
            return
        }
        activity.updateToolbarState(activity.toolbarState, null)
        activity.bottomSheetDismissed = true
        activity.navigation.setSelectedItemId(activity.moreItemId)
        activity.getBlueBG().visibility = View.GONE
        val bottomSheetDialogFragment = activity.drawerBottomSheet
        if (bottomSheetDialogFragment != null && bottomSheetDialogFragment.isVisible()) {
            bottomSheetDialogFragment.dismiss()
        }
        activity.dismissBottomSheets()
        // Keyboard errors are swallowed so that a failure there does not stop the navigation
        // below.
        try {
            activity.dismissKeyboard()
        } catch (e: Exception) {
        }
        activity.refreshCards()
        try {
            activity.ticketFragment = NewsDetailFragment(newsId)
            // When the list fragment is showing, it is removed and the detail is added; otherwise
            // the detail replaces whatever fills the container.
            if (activity.cardFragment == null || !activity.cardFragment!!.isVisible) {
                val supportFragmentManager = activity.supportFragmentManager
                val beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.replace(R.id.content_fragment_container, activity.ticketFragment!!, "news_fragment")
                beginTransaction.commit()
            } else {
                val supportFragmentManager2 = activity.supportFragmentManager
                val beginTransaction2 = supportFragmentManager2.beginTransaction()
                beginTransaction2.remove(activity.cardFragment!!)
                beginTransaction2.add(R.id.content_fragment_container, activity.ticketFragment!!, "news_fragment")
                beginTransaction2.commit()
            }
            activity.setHomeUpEnabled(true)
            val string = activity.getString(R.string.info_title)
            NewMainActivity.setScreenTitle(8, string, null, activity, false)
        } catch (e: Exception) {
            // Any failure while building or committing the fragment transaction falls back to the
            // default tab instead of leaving a half-built screen.
            activity.selectDefaultTab()
        }
    }
}
