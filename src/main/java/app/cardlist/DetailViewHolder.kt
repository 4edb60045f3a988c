/*
 * Looks up a trip row's icon, title, subtitle and extra text views once, when the holder is
 * created.
 */
package app.cardlist

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

class DetailViewHolder(tripAdapter: TripAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.trip_icon)
    val titleView: TextView = view.findViewById(R.id.trip_title)
    val subtitleView: TextView = view.findViewById(R.id.trip_subtitle)
    val extraView: TextView = view.findViewById(R.id.trip_extra)


    init {
        // Only the time container gets a listener here: a ClickHandler2 with code 21, the adapter
        // and this holder.
        val timeContainer: FrameLayout = view.findViewById(R.id.time_container)
        timeContainer.setOnClickListener(
            ClickHandler2(21, tripAdapter, this)
        )
    }
}
