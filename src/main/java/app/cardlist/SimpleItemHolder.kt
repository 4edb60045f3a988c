/*
 * Holds the views of one simple card row: a card, a title, a logo and an icon. All lookups run at
 * construction, in declaration order.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ru.cyvezo.transport.R

internal class SimpleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val cardView: CardView = itemView.findViewById(R.id.card_view)

    /**
     * Construction fails if card_background is missing or is not a CardView.
     */
    init {
        // the second card is only looked up, it is not kept
        itemView.findViewById<View>(R.id.card_background) as CardView
    }

    val titleView: TextView = itemView.findViewById(R.id.title)
    val logoView: ImageView = itemView.findViewById(R.id.logo_view)
    val iconView: ImageView = itemView.findViewById(R.id.card_icon)

}
