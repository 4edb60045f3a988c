package app.cardlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Route (mode 0) and distance (mode 1) clicks of a map row. The holder is rebound to other tags,
 * so the tag is looked up by the holder's current position and handed to the selection listener.
 */
class MapTagActionListener(
    private val adapter: MapTagAdapter,
    private val holder: MapTagViewHolder,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val tag = adapter.tags.getOrNull(position) ?: return
        adapter.selectionListener?.invoke(tag)
    }
}
