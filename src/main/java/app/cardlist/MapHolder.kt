package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A map row of the selection list: name and the check mark of the selected map. The adapter looks the views up and assigns them. */
class MapHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var nameView: TextView
    lateinit var checkView: View
}
