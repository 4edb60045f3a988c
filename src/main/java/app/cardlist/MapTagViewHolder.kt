package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A service point row of the map list; MapTagAdapter looks the views up and assigns them. */
class MapTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var nameView: TextView
    lateinit var iconView: ImageView
    lateinit var statusView: TextView
    lateinit var addressView: TextView
    lateinit var distanceView: TextView
    lateinit var descriptionView: TextView
    lateinit var groupsContainer: LinearLayout
}
