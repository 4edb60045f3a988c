package app.cardlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The two buttons of an [ExpiryViewHolder] row: [action] 0 (details) hands the row's sector to the
 * adapter's callback1, 1 (remove) to callback2. A click while the row has no position is ignored.
 */
class WebPageClient(
    val adapter: CardCheckAdapter,
    val holder: ExpiryViewHolder,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val sector = adapter.elements[position].state.sector
        if (action == 0) adapter.callback1?.invoke(sector) else adapter.callback2?.invoke(sector)
    }
}
