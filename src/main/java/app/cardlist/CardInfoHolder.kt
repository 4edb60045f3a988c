/*
 * Holds the views of one card row in the list run by VirtualCardAdapter. Both click listeners are
 * attached once in init: taps on the info card go to ClickHandler2 and taps on the refresh card go
 * to ClickDispatcher2, and each gets the adapter. bindDate fills the date line separately, either
 * with a "last updated" label and the reformatted date, or with blank text.
 */
package app.cardlist

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.ui.ClickDispatcher2
import app.ui.ClickHandler2
import ru.cyvezo.transport.R

@SuppressLint("SetTextI18n")
internal class CardInfoHolder(private val adapter: VirtualCardAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.title)
    val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    val infoCard: CardView = itemView.findViewById(R.id.card_view)
    private val detailsCard: CardView = itemView.findViewById(R.id.card_view)
    val refreshCard: CardView = itemView.findViewById(R.id.refresh_card)
    val divider: View = itemView.findViewById(R.id.custom_divider)
    val iconView: ImageView = itemView.findViewById(R.id.item_icon)
    val dateView: TextView = itemView.findViewById(R.id.date)
    val container: View = itemView.findViewById(R.id.progress_container)
    val arrowView: ImageView = itemView.findViewById(R.id.show_operations_arrow)
    /** The info card, under the name the adapter's bind uses. */
    val cardView: CardView get() = infoCard

    /**
     * Every path sets dateView.text, so a recycled holder never keeps the previous card's date.
     * Empty-like input gives an empty string, and any exception while formatting gives a single
     * space.
     */
    fun bindDate(balanceDate: String?) {
        val dateText = dateView

        try {

            // Null, empty, "0" and the two fourteen-digit placeholder values are all treated as
            // having no date.
            if (balanceDate == null
                    || balanceDate.isEmpty()
                    || balanceDate == "0"
                    || balanceDate == "19700101000000"
                    || balanceDate == "00000000000000"
            ) {
                dateText.text = ""
                return
            }

            val inputFormat = DateFormats.inputFormat()

            // The raw value is parsed with DateFormats.inputFormat and written out with
            // DateFormats.outputFormat. If that throws, the catch below takes over.
            val reformattedString = SecureSettings.reformatDate(balanceDate, inputFormat, DateFormats.outputFormat())
            dateText.text = "${adapter.context.getString(R.string.last_updated)} $reformattedString"

        } catch (e: Exception) {
            dateText.text = " "
        }

    }

    /**
     * Listeners are set per holder and not per bind, so the handlers receive this holder and
     * adapter rather than an item.
     */
    init {

        infoCard.setOnClickListener(ClickHandler2(24, adapter, this))

        refreshCard.setOnClickListener(ClickDispatcher2(adapter, 26))
    }

}
