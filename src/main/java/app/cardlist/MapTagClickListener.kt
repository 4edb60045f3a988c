package app.cardlist

import android.view.View
import ru.cyvezo.transport.api.models.map.MapTag

/**
 * Clicks on a bound map row: mode 0 (the arrow) opens or closes the row's feature groups, mode 1
 * (the name) hands the tag to the adapter's selection listener.
 */
class MapTagClickListener(
    private val holder: MapTagViewHolder,
    private val adapter: MapTagAdapter,
    private val tag: MapTag,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode == 0) {
            if (!adapter.expandedTags.remove(tag)) adapter.expandedTags.add(tag)
            val position = holder.bindingAdapterPosition
            if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) adapter.notifyItemChanged(position)
            else adapter.notifyDataSetChanged()
        } else {
            adapter.selectionListener?.invoke(tag)
        }
    }
}
