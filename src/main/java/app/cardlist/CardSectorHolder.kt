package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A sector row of the card picker: name, sector icon, divider and the clickable area. The adapter looks the views up and assigns them. */
class CardSectorHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var nameView: TextView
    lateinit var iconView: ImageView
    lateinit var divider: View
    lateinit var selectLayout: View
}
