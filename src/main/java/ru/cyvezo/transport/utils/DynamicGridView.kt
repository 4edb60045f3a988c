package ru.cyvezo.transport.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that takes the full height of its rows instead of scrolling, so it can sit inside a
 * scrolling screen (services grid, home hot links).
 */
class DynamicGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Largest AT_MOST height: the grid measures all of its rows.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
        layoutParams?.height = measuredHeight
    }
}
