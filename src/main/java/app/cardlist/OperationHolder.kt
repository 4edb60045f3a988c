package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** An operation row: header with title and subtitle, description and amount. The adapter looks the views up and assigns them. */
class OperationHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var descriptionView: TextView
    lateinit var amountView: TextView
    lateinit var headerLayout: View
}
