package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2

class BannerViewHolder(
    adapter: MainListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView
    val subtitleView: TextView
    val imageView: ImageView

    init {
        val view = itemView.findViewById<CardView>(2131361987)
        titleView = itemView.findViewById(2131361990)
        subtitleView = itemView.findViewById(2131361989)
        imageView = itemView.findViewById(2131361988)

        // Only the card container takes clicks. The title, subtitle and image views have no
        // listener of their own.
        view.setOnClickListener(ClickHandler2(8, adapter, this))
    }
}
