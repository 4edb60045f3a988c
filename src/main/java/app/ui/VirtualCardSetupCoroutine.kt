/*
 * Waits 200 ms, then reloads the card adapter and view model, shows the tab dots only for more
 * than one card and scrolls to the preferred card. Any exception, cancellation included, ends
 * setup without rethrowing.
 */
package app.ui

import android.view.View
import app.analytics2.AppUtils
import app.analytics2.Logger2
import kotlinx.coroutines.delay

class VirtualCardSetupCoroutine(val fragment: VirtualCardFragment) {
    suspend fun setup(){
        try {
            delay(200)
        } catch (e : Exception){
            return
        }
        try {
            val adapter = fragment.virtualCardAdapter
            adapter.loadCards()
            adapter.notifyDataSetChanged()
            val viewModel = fragment.virtualCardViewModel
            viewModel.reload(false)
            val tabLayout = fragment.tabLayout
            // With itemCount 1 the tabs are hidden and no scroll happens; with 3 they show and the
            // pager jumps to getPreferredCardIndex().
            tabLayout.visibility = if (adapter.itemCount > 1) View.VISIBLE else View.GONE
            if (adapter.itemCount > 1) {
                Logger2.log(AppUtils,"CARD-SCROLLER","SET 1")
                val cardScroller = fragment.cardScroller
                cardScroller.setCurrentItem(VirtualCardFragment.getPreferredCardIndex(), true)
            }
            tabLayout.visibility = if (adapter.itemCount > 1) View.VISIBLE else View.GONE
        } catch (f : Exception){
            return
        }
    }
}
