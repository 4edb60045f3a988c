/*
 * Holds the views of one card row in the card details list and formats the row's expiry and
 * validity dates. Its action buttons get listeners once, at creation; those listeners look up the
 * row's entry through the adapter when tapped. The date setters turn a raw timestamp into readable
 * text using the app's date formats. Once that moment has passed, they reveal a details or
 * validity view, and they never hide it again.
 */
package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R

class CardDetailsViewHolder2(
    val adapter: CardDetailsAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.titleLabel)
    val numberView: TextView = itemView.findViewById(R.id.numberLabel)
    val expiryView: TextView = itemView.findViewById(R.id.expiryLabel)
    val iconView: ImageView = itemView.findViewById(R.id.numberIcon)
    val frontCard: CardView = itemView.findViewById(R.id.containerCard)
    val backCard: CardView = itemView.findViewById(R.id.providerCard)
    val mainCard: CardView = itemView.findViewById(R.id.mainCard)
    val activateButton: ImageView = itemView.findViewById(R.id.activateButton)
    val separatorView: View = itemView.findViewById(R.id.separatorView)
    val detailsView: View = itemView.findViewById(R.id.detailsView)
    val deleteIcon: ImageView = itemView.findViewById(R.id.deleteIcon)
    val activateCard: CardView = itemView.findViewById(R.id.activateCard)
    val removeCard: CardView = itemView.findViewById(R.id.removeCard)
    val statusView: TextView = itemView.findViewById(R.id.statusLabel)
    val descriptionView: TextView = itemView.findViewById(R.id.descriptionLabel)
    val amountView: TextView = itemView.findViewById(R.id.amountLabel)
    val statusDetailView: TextView = itemView.findViewById(R.id.statusDetailLabel)
    val labelView: TextView = itemView.findViewById(R.id.actionLabel)
    val dateView: TextView = itemView.findViewById(R.id.dateLabel)
    val logoView: ImageView = itemView.findViewById(R.id.providerImage)
    val activateLocalButton: ImageView = itemView.findViewById(R.id.activateButtonLocal)
    val removeButton: ImageView = itemView.findViewById(R.id.removeButton)
    val warningView: View = itemView.findViewById(R.id.wareningView)
    val validityView: View = itemView.findViewById(R.id.validityView)
    val expiryIcon: ImageView = itemView.findViewById(R.id.expiryIcon)
    val bottomIcon: ImageView = itemView.findViewById(R.id.bottomIcon)

    /**
     * Type codes 0 to 3 decide which adapter callback each button triggers; because the entry is
     * read at tap time, setting these once stays correct as the holder is reused.
     */
    init {
        mainCard.setOnClickListener(CardDetailClickListener(adapter))
        activateButton.setOnClickListener(ActionClickListener(adapter, this, 0))
        activateLocalButton.setOnClickListener(ActionClickListener(adapter, this, 1))
        logoView.setOnClickListener(ActionClickListener(adapter, this, 2))
        removeButton.setOnClickListener(ActionClickListener(adapter, this, 3))
    }

    fun setDetailsVisible(isVisible: Boolean) {
        val detailsView = this.detailsView
        if (isVisible) {
            detailsView.visibility = View.VISIBLE
        } else {
            detailsView.visibility = View.GONE
        }
    }

    fun setExpiryDate(str: String?) {
        val expiryView = this.expiryView
        try {
            // Null, empty and the listed placeholder values clear the text.
            if (str == null || str.isEmpty() || str == "0" || str == "19700101000000" || str == "00000000000000") {
                expiryView.text = ""
                return
            }
            // The raw value is parsed with the input format and shown in the output format after
            // the localized prefix.
            val readable = adapter.context.getString(R.string.card_valid_until) +
                    " " + SecureSettings.reformatDate(
                        str,
                        DateFormats.inputFormat(),
                        DateFormats.outputFormat()
                    )
            expiryView.text = readable

            val millis = SecureSettings.parseDateToMillis(str)
            // Once the date is reached or passed, details are shown; this method never hides them,
            // so a reused holder keeps them shown until something else sets them.
            if (System.currentTimeMillis() >= millis) {
                setDetailsVisible(true)
            }
        } catch (e: Exception) {
            // Any parse or format failure shows a single space.
            expiryView.text = " "
        }
    }

    /**
     * Tickets layouts pass a date already in the output format and show it as is. Other layouts
     * pass the raw value and get the same handling as setExpiryDate, but they reveal validityView
     * instead of detailsView.
     */
    fun setValidityDate(str: String?, isTicketsLayout: Boolean) {
        val dateView = this.dateView
        if (str == null || str.isEmpty()) {
            dateView.text = ""
            return
        }

        val validityView = this.validityView

        if (isTicketsLayout) {
            val readable = adapter.context.getString(R.string.card_valid_until) + " " + str
            dateView.text = readable

            try {
                // The date is turned back into the input format so parseDateToMillis can read it;
                // a failure leaves the text shown and validityView unchanged.
                val formatted = SecureSettings.reformatDate(str, DateFormats.outputFormat(), DateFormats.inputFormat())
                val millis = SecureSettings.parseDateToMillis(formatted)
                if (System.currentTimeMillis() >= millis) {
                    validityView.visibility = View.VISIBLE
                }
            } catch (ignored: Exception) {
            }
        } else {
            try {
                if (str.isEmpty() || str == "0" || str == "19700101000000" || str == "00000000000000") {
                    dateView.text = ""
                    return
                }
                val readable = adapter.context.getString(R.string.card_valid_until) +
                        " " + SecureSettings.reformatDate(
                            str,
                            DateFormats.inputFormat(),
                            DateFormats.outputFormat()
                        )
                dateView.text = readable
                val millis = SecureSettings.parseDateToMillis(str)
                if (System.currentTimeMillis() >= millis) {
                    validityView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Unlike the tickets branch, a failure here replaces the text with a single space.
                dateView.text = " "
            }
        }
    }
}
