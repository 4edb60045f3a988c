/*
 * Holds the title, subtitle and image views of one banner row. It wires the banner card's tap to
 * ClickHandler2 with code 8, the adapter and this holder, so a click can be matched to its row.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

class BannerViewHolder(
    adapter: MainListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView
    val subtitleView: TextView
    val imageView: ImageView

    init {
        val view = itemView.findViewById<CardView>(R.id.banner_card)
        titleView = itemView.findViewById(R.id.banner_title)
        subtitleView = itemView.findViewById(R.id.banner_subtitle)
        imageView = itemView.findViewById(R.id.banner_image)

        view.setOnClickListener(ClickHandler2(8, adapter, this))
    }
}
