package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A card row of the card picker: number, name, colour dot, divider and the clickable area. The adapter looks the views up and assigns them. */
class CardInfoHolder2(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var numberView: TextView
    lateinit var nameView: TextView
    lateinit var colorView: ImageView
    lateinit var divider: View
    lateinit var selectLayout: View
}
