/*
 * Adjusts CardBalanceFragment's layout from measured sizes, so it needs a completed layout pass:
 * mode 0 sizes the sector scroller to the first sector icon, and any other mode extends the
 * balance pager.
 */
package app.ui

import androidx.constraintlayout.widget.ConstraintLayout
import ru.cyvezo.transport.R

class LayoutRunnable(
    val fragment: CardBalanceFragment,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val layoutParams = fragment.sectorScroller.layoutParams
                layoutParams.width = fragment.sectorIconsStack.getChildAt(0).measuredWidth
                fragment.sectorScroller.requestLayout()
            }
            else -> {
                try {
                    if (fragment.balancePager.bottom < fragment.cardFooter!!.bottom) {
                        val layoutParams = fragment.balancePager.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.bottomToBottom = R.id.divider
                        // Height 0 with bottomToBottom set makes ConstraintLayout stretch the
                        // pager down to the divider.
                        layoutParams.height = 0
                        fragment.balancePager.layoutParams = layoutParams
                    }
                } catch (_: Exception) {
                }
            }
        }
    }
}
