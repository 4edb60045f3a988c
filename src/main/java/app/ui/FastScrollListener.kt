/*
 * Scroll listener that, depending on the constructor used, either only touches a HomeFragment or
 * recomputes fields of an x_2 each time a RecyclerView scrolls. The private constructor stores a
 * mode, 0 or 1, together with the target, and onScrolled casts the target back according to that
 * mode. In mode 1, the RecyclerView's own offsets are combined with ranges read from x_2's s. The
 * results are written into x_2 fields before i is called with 1 or 0.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.x_2

class FastScrollListener private constructor(val mode: Int, val target: Any) : RecyclerView.OnScrollListener() {

    constructor(host: HomeFragment, mapView: View) : this(0, host)

    constructor(fastScroller: x_2) : this(1, fastScroller)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            0 -> {
                // Only touches the host; nothing is updated in this mode
                val host = target
                try {
                    (host as HomeFragment).javaClass
                } catch (_: Exception) { }
            }
            else -> {
                // Recomputes which scrollbars are needed and their thumb sizes and positions
                val fastScroller = target as x_2
                val computedHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset()
                val computedVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                val computedVerticalScrollRange = fastScroller.s.computeVerticalScrollRange()
                // True only when the vertical range is larger than r and r is at least a; for
                // example r 1000, range 4000 and a 500 give true.
                fastScroller.t = computedVerticalScrollRange - fastScroller.r > 0 && fastScroller.r >= fastScroller.a
                val computedHorizontalScrollRange = fastScroller.s.computeHorizontalScrollRange()
                fastScroller.u = computedHorizontalScrollRange - fastScroller.q > 0 && fastScroller.q >= fastScroller.a
                if (fastScroller.t || fastScroller.u) {
                    if (fastScroller.t) {
                        // Offset plus half of r, scaled by r over the range: offset 1500, r 1000
                        // and range 4000 give (1500 + 500) * 1000 / 4000 = 500.
                        fastScroller.l = ((computedVerticalScrollOffset.toFloat() + fastScroller.r / 2.0f) * fastScroller.r.toFloat() / computedVerticalScrollRange.toFloat()).toInt()
                        // r squared over the range in integer division, capped at r: 1000 * 1000 /
                        // 4000 = 250.
                        fastScroller.k = Math.min(fastScroller.r, (fastScroller.r * fastScroller.r) / computedVerticalScrollRange)
                    }
                    if (fastScroller.u) {
                        fastScroller.o = ((computedHorizontalScrollOffset.toFloat() + fastScroller.q / 2.0f) * fastScroller.q.toFloat() / computedHorizontalScrollRange.toFloat()).toInt()
                        fastScroller.n = Math.min(fastScroller.q, (fastScroller.q * fastScroller.q) / computedHorizontalScrollRange)
                    }
                    // i(1) is called only when v is 0 or 1, so any other value of v is left as it
                    // is.
                    if (fastScroller.v == 0 || fastScroller.v == 1) {
                        fastScroller.i(1)
                    }
                } else if (fastScroller.v != 0) {
                    fastScroller.i(0)
                }
            }
        }
    }
}
