/*
 * Expands an FAQ list item and then brings it into view in two passes of the same runnable. A type
 * 0 pass toggles the item's holder and schedules a second pass 200 ms later; any other type
 * scrolls the item to the top of the list and asks the host activity to smooth-scroll. The
 * fragment must be hosted by NewMainActivity.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import ru.cyvezo.transport.activity.NewMainActivity
import app.cardlist.CardDetailHolder

class FaqScrollRunnable(val fragment: FaqFragment, val position: Int, val type: Int) :
    Runnable {
    override fun run() {
        val ordinaryTitle: Int = type
        val ordinaryMessage: FaqFragment = fragment
        val batchSize: Int = position
        when (ordinaryTitle) {
            0 -> {
                // If no holder is bound at that position the cast throws, so nothing is toggled
                // and only the activity scroll runs.
                try {
                    (ordinaryMessage.faqList.findViewHolderForAdapterPosition(batchSize) as CardDetailHolder).toggleItem(
                        batchSize
                    )
                    val handler: Handler = Handler(Looper.getMainLooper())
                    // scroll to the expanded item once it has been laid out
                    handler.postDelayed(
                        FaqScrollRunnable(
                            ordinaryMessage,
                            batchSize,
                            1
                        ), 200L
                    )
                } catch (
                    e: Exception
                ) {
                    (ordinaryMessage.activity as NewMainActivity).smoothScrollTo()
                }
            }

            else -> {
                ordinaryMessage.layoutManager.scrollToPositionWithOffset(batchSize, 0)
                (ordinaryMessage.activity as NewMainActivity).smoothScrollTo()
            }
        }
    }
}
