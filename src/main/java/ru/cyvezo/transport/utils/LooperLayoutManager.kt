package ru.cyvezo.transport.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal layout manager for strips of cards. With [circular] on, the strip wraps around:
 * scrolling past the last item continues with the first one and the other way round. With it
 * off, it behaves like a plain horizontal list.
 */
class LooperLayoutManager : RecyclerView.LayoutManager() {

    var circular = true

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollHorizontally(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }
        if (state.isPreLayout) return
        // Keep the first visible item where it is, so a relayout does not lose the scroll position.
        val anchor = getChildAt(0)
        var position = if (anchor != null) getPosition(anchor) else 0
        var left = if (anchor != null) getDecoratedLeft(anchor) else paddingLeft
        if (position !in 0 until itemCount) {
            position = 0
            left = paddingLeft
        }
        detachAndScrapAttachedViews(recycler)
        // Fill the visible width (and, when looping, wrap to the first item again).
        while (left < width - paddingRight && (circular || position < itemCount)) {
            left += addItem(recycler, position % itemCount, left, false)
            position++
            if (!circular && position >= itemCount) break
        }
    }

    /** Adds the view of [position] with its left (or right, when [before]) edge at [edge]; returns its width. */
    private fun addItem(recycler: RecyclerView.Recycler, position: Int, edge: Int, before: Boolean): Int {
        val view = recycler.getViewForPosition(position)
        if (before) addView(view, 0) else addView(view)
        measureChildWithMargins(view, 0, 0)
        val w = getDecoratedMeasuredWidth(view)
        val h = getDecoratedMeasuredHeight(view)
        val left = if (before) edge - w else edge
        layoutDecorated(view, left, paddingTop, left + w, paddingTop + h)
        return w
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || dx == 0) return 0
        val consumed = fill(dx, recycler)
        offsetChildrenHorizontal(-consumed)
        recycleOutside(recycler)
        return consumed
    }

    /** Brings in the views that scrolling by [dx] uncovers; returns how far the strip may move. */
    private fun fill(dx: Int, recycler: RecyclerView.Recycler): Int {
        if (dx > 0) {
            var last: View = getChildAt(childCount - 1) ?: return 0
            while (getDecoratedRight(last) - dx < width - paddingRight) {
                val next = getPosition(last) + 1
                if (next >= itemCount && !circular) {
                    // Stop at the end: move only up to the last item's right edge.
                    return maxOf(0, minOf(dx, getDecoratedRight(last) - (width - paddingRight)))
                }
                addItem(recycler, next % itemCount, getDecoratedRight(last), false)
                last = getChildAt(childCount - 1) ?: return 0
            }
        } else {
            var first: View = getChildAt(0) ?: return 0
            while (getDecoratedLeft(first) - dx > paddingLeft) {
                val previous = getPosition(first) - 1
                if (previous < 0 && !circular) {
                    return minOf(0, maxOf(dx, getDecoratedLeft(first) - paddingLeft))
                }
                addItem(recycler, (previous + itemCount) % itemCount, getDecoratedLeft(first), true)
                first = getChildAt(0) ?: return 0
            }
        }
        return dx
    }

    private fun recycleOutside(recycler: RecyclerView.Recycler) {
        for (index in childCount - 1 downTo 0) {
            val view = getChildAt(index) ?: continue
            if (getDecoratedRight(view) < 0 || getDecoratedLeft(view) > width) {
                removeAndRecycleView(view, recycler)
            }
        }
    }
}
