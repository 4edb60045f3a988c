package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A favourite card row: number (small top line or large), name, colour dot, drag handle. The adapter assigns the views. */
class FavoriteCardHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var numberTop: TextView
    lateinit var numberBottom: TextView
    lateinit var nameView: TextView
    lateinit var colorView: ImageView
    lateinit var dragHandle: ImageView
    lateinit var cardContainer: View
}
