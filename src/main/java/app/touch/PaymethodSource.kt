package app.touch

/** A list adapter whose rows can be dragged to reorder, swiped away and tapped (see AdapterSwipeCallback). */
interface PaymethodSource {
    /** Row at [position] was swiped away. */
    fun onRemove(position: Int)
    /** Row moved from [fromPosition] to [toPosition]; true when the move is accepted. */
    fun onMove(fromPosition: Int, toPosition: Int): Boolean
    /** Row at [position] was tapped. */
    fun onTap(position: Int)
    /** Whether the row at [position] may be swiped away. */
    fun isAllowed(position: Int?): Boolean
    /** Whether rows may be dragged to a new place. */
    fun isReorderable(): Boolean
    /** Size in pixels of the swipe action area. */
    fun itemSize(): Int
    /** Actions shown at the start, at the end and when the list is empty. */
    fun leadingItems(): List<*>
    fun trailingItems(): List<*>
    fun emptyItems(): List<*>
}
