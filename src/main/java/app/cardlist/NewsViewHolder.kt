package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

/**
 * Only the card, not the whole row, is clickable. The click goes to ClickHandler2 with code 18,
 * the adapter and this holder.
 */
class NewsViewHolder(newsAdapter: NewsAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val container: ConstraintLayout = view.findViewById(R.id.news_container)
    val categoryView: TextView = view.findViewById(R.id.category)
    val titleView: TextView = view.findViewById(R.id.news_title)
    val cardView: CardView = view.findViewById(R.id.card)

    init {
        cardView.setOnClickListener(ClickHandler2(18, newsAdapter, this))
    }
}
