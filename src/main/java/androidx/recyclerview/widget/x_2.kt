package androidx.recyclerview.widget

/**
 * Thin handle on recyclerview's FastScroller, exposing the state its scroll listener updates:
 * s the list, r/q its height/width, a the minimum range, t/u whether the vertical/horizontal bar
 * is needed, l/k and o/n the thumb centres and sizes, v the state and i() to set it.
 */
class x_2(scroller: Any) {
    private val scroller = scroller as FastScroller

    private fun field(name: String) =
        FastScroller::class.java.getDeclaredField(name).apply { isAccessible = true }

    val s: RecyclerView get() = field("mRecyclerView").get(scroller) as RecyclerView
    val r: Int get() = field("mRecyclerViewHeight").getInt(scroller)
    val q: Int get() = field("mRecyclerViewWidth").getInt(scroller)
    val a: Int get() = field("mScrollbarMinimumRange").getInt(scroller)
    var t: Boolean
        get() = field("mNeedVerticalScrollbar").getBoolean(scroller)
        set(value) = field("mNeedVerticalScrollbar").setBoolean(scroller, value)
    var u: Boolean
        get() = field("mNeedHorizontalScrollbar").getBoolean(scroller)
        set(value) = field("mNeedHorizontalScrollbar").setBoolean(scroller, value)
    var l: Int
        get() = scroller.mVerticalThumbCenterY
        set(value) { scroller.mVerticalThumbCenterY = value }
    var k: Int
        get() = scroller.mVerticalThumbHeight
        set(value) { scroller.mVerticalThumbHeight = value }
    var o: Int
        get() = scroller.mHorizontalThumbCenterX
        set(value) { scroller.mHorizontalThumbCenterX = value }
    var n: Int
        get() = scroller.mHorizontalThumbWidth
        set(value) { scroller.mHorizontalThumbWidth = value }
    val v: Int get() = field("mState").getInt(scroller)

    fun i(state: Int) = scroller.setState(state)
}
