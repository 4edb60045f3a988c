package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row of the paged news list; NewsAdapter2 looks up and assigns the title and date views. */
class NewsItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var title: TextView
    lateinit var date: TextView
}
