package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A single-choice service menu row: the title and the check mark of the selected entry. The adapter looks the views up and assigns them. */
class CheckableItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var titleView: TextView
    lateinit var checkView: View
}
