/*
 * Shows a list of FeedbackCardItem objects as feedback_card_item rows, each with an abbreviated
 * card number, the name and a colored dot. onCreateViewHolder caches the three child views in a
 * FeedbackCardHolder and gives the row a ClickHandler2 with code 13, this adapter and the holder.
 * onBindViewHolder then fills those views for each position.
 */
package app.cardlist

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionHandler
import app.ui.ClickHandler2
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.feedback.FeedbackCardItem

/**
 * Items are typed List<*> and cast to FeedbackCardItem per row, so any other element type throws
 * during binding.
 */
class FeedbackCardAdapter(val items: List<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var feedbackActions: ActionHandler? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as FeedbackCardHolder
        val item = items[position] as FeedbackCardItem
        val number = item.number
        val str = SecureSettings.abbreviateText(number, false)
        h.numberView.text = str
        val name = item.name
        h.nameView.text = name
        item.type
        val color = item.color
        // An empty color falls back to the grey card drawable; otherwise a missing "#" is added,
        // so "3366CC" parses as "#3366CC", and an unparsable value throws out of binding because
        // nothing here catches it.
        if (color.length == 0) {
            h.colorView.setImageResource(R.drawable.card_light_grey)
        } else {
            var str2 = color
            if (!str2.startsWith("#", false)) {
                str2 = "#$str2"
            }
            val clr = Color.parseColor(str2)
            val d = ShapeDrawable(OvalShape())
            d.setIntrinsicHeight(1)
            d.setIntrinsicWidth(1)
            d.paint.color = clr
            h.colorView.setImageDrawable(d)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.feedback_card_item, parent, false)
        val holder = FeedbackCardHolder(view)
        holder.nameView = view.findViewById(R.id.cardName)
        holder.numberView = view.findViewById(R.id.cardNumber)
        holder.colorView = view.findViewById(R.id.cardColor)
        view.setOnClickListener(ClickHandler2(13, this, holder))
        return holder
    }
}
