/*
 * Holds the title and icon of one selection dialog row and sets a ClickHandler2, built from 23,
 * the adapter and this holder, as the click listener of the whole row.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

class SelectionViewHolder(
    val adapter: SelectionAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val titleView: TextView = view.findViewById(R.id.dialogItemTitle)
    val iconView: ImageView = view.findViewById(R.id.dialogSelectionIcon)

    init {
        val listener = ClickHandler2(23, adapter, this)
        view.setOnClickListener(listener)
    }
}
