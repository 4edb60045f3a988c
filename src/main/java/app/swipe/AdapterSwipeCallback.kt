package app.swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.touch.PaymethodSource

/**
 * Touch handling of a [PaymethodSource] list: long-press drag reorders rows when the adapter
 * allows it, a swipe to the left removes the row when the adapter allows it for that row.
 */
class AdapterSwipeCallback(private val adapter: PaymethodSource, private val context: Context) :
    ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        val drag = if (adapter.isReorderable()) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipe = if (position != RecyclerView.NO_POSITION && adapter.isAllowed(position)) ItemTouchHelper.LEFT else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) adapter.onRemove(position)
    }

    override fun isLongPressDragEnabled(): Boolean = adapter.isReorderable()
}
