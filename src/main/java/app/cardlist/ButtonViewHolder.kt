/*
 * Holds a button row whose title is chosen once, when the holder is created, from the region in
 * AppState. Taps on its icon go to a ClickHandler2 with code 22, the TripAdapter and this holder.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppState
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

class ButtonViewHolder(tripAdapter: TripAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    val contentView: View = view.findViewById(R.id.content)

    init {
        val imageView: ImageView = view.findViewById(R.id.button_icon)
        val textView: TextView = view.findViewById(R.id.button_title)
        val context = tripAdapter.context
        val regionId = AppState.regionId
        // Regions 99 and 52 get the abonement title. Every other region gets the tickets title.
        textView.text = context.getString(
            if (regionId != 99 && regionId != 52) R.string.title_button_tickets else R.string.title_button_abonement
        )
        imageView.setOnClickListener(ClickHandler2(22, this, tripAdapter))
    }
}
