package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A card row of the feedback form: name, number and colour dot. The adapter looks the views up and assigns them. */
class FeedbackCardHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var nameView: TextView
    lateinit var numberView: TextView
    lateinit var colorView: ImageView
}
