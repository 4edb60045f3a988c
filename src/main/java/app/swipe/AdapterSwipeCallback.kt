package app.swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.touch.PaymethodSource

/**
 * Touch handling of a [PaymethodSource] list. Rows are dragged (from their handle, or by a long
 * press) when the adapter is reorderable and allows it for that row. A swipe to the left runs the
 * row's action ([PaymethodSource.onTap]: remove a pay method or a device, edit a favourite) unless
 * the row is listed in [PaymethodSource.leadingItems] (e.g. this device); a swipe to the right runs
 * [PaymethodSource.onRemove] unless the row is listed in [PaymethodSource.trailingItems].
 */
class AdapterSwipeCallback(private val adapter: PaymethodSource, private val context: Context) :
    ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return 0
        val drag = if (adapter.isReorderable() && adapter.isAllowed(position)) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        var swipe = 0
        if (!adapter.leadingItems().contains(position)) swipe = swipe or ItemTouchHelper.LEFT
        if (!adapter.trailingItems().contains(position)) swipe = swipe or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // The adapters redraw their rows themselves, which brings the swiped row back.
        if (direction == ItemTouchHelper.LEFT || direction == ItemTouchHelper.START) adapter.onTap(position)
        else adapter.onRemove(position)
    }

    override fun isLongPressDragEnabled(): Boolean = adapter.isReorderable()
}
