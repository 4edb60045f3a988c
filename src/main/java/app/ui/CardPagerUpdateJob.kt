/*
 * Waits 200 ms, then reloads the card adapter and view model, shows the tab strip only when there
 * is more than one card, and scrolls to the selected card. If the delay throws, the job returns
 * without touching the views, and any later exception is swallowed.
 */
package app.ui

import android.view.View
import app.review.delayCoroutine
import app.analytics2.AppUtils
import app.analytics2.Logger2

class CardPagerUpdateJob(

    val fragment: VirtualCardFragment2


) {

    suspend operator fun invoke() {

        try { delayCoroutine(100 * 2) }

        catch (e: Exception) {

            return
        }

        try {



            fragment.virtualCardAdapter.loadCards()

            fragment.virtualCardAdapter.notifyDataSetChanged()

            fragment.virtualCardViewModel.reloadAll(false)

            fragment.tabLayout.visibility = if(fragment.virtualCardAdapter.itemCount > 1) View.VISIBLE else View.GONE



            if (fragment.virtualCardAdapter.itemCount > 1) {

                Logger2.log(AppUtils.tag, "CARD-SCROLLER", "SET 1")

                fragment.cardScroller.setCurrentItem(VirtualCardFragment2.findSelectedCardPosition(), true)

            }


            // The tab strip visibility is set again after scrolling, using the same rule of more
            // than one card.
            fragment.tabLayout.visibility = if(fragment.virtualCardAdapter.itemCount > 1) View.VISIBLE else View.GONE

        }

        catch(e: Exception) { }





    }




}
