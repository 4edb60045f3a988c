/*
 * Caches a category row's title, icon and divider views. Taps anywhere on the row reach a
 * ClickHandler2 with code 19, the SelectionAdapter2 and this holder.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

class CategoryViewHolder(val adapter: SelectionAdapter2, view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.category_title)
    val iconView: ImageView = view.findViewById(R.id.category_icon)
    val divider: View = view.findViewById(R.id.divider)

    init {
        view.setOnClickListener(ClickHandler2(19, adapter, this))
    }
}
