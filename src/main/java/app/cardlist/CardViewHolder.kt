package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.cyvezo.transport.R

/**
 * One sector row of the card check list: sector name, state description, message, and the two
 * operation buttons. A button click hands the row's sector to the adapter's callback (purchase to
 * callback1, conversion to callback2); a row without a sector ignores the click.
 */
class CardViewHolder(val adapter: CardCheckAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.card_check_name)
    val descriptionView: TextView = view.findViewById(R.id.card_check_description)
    val messageView: TextView = view.findViewById(R.id.card_check_message)
    val operationsView: View = view.findViewById(R.id.card_check_operations)
    val convertView: View = view.findViewById(R.id.card_check_convert)
    val detailsView: View = view.findViewById(R.id.card_check_details)

    init {
        operationsView.setOnClickListener { rowSector()?.let { adapter.callback1?.invoke(it); adapter.onOperationSelected?.invoke(it) } }
        convertView.setOnClickListener { rowSector()?.let { adapter.callback2?.invoke(it); adapter.onOperationInfoRequested?.invoke(it) } }
    }

    private fun rowSector(): Int? {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return null
        return adapter.elements[position].state.sector
    }
}
