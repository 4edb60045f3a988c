package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R

// The virtual-card tile views of an item_virtual_card_details row, as VirtualCardListAdapter2 binds
// them: the add-card tile, the plain card and the personalised card with photo and name fields.

val CardDetailsViewHolder2.newCardLayout: View get() = itemView.findViewById(R.id.newCardLayout)
val CardDetailsViewHolder2.cardLayout: View get() = itemView.findViewById(R.id.cardLayout)
val CardDetailsViewHolder2.persoLayout: View get() = itemView.findViewById(R.id.persoLayout)
val CardDetailsViewHolder2.cardView: CardView get() = itemView.findViewById(R.id.cardView)
val CardDetailsViewHolder2.persoCardView: CardView get() = itemView.findViewById(R.id.persoCardView)
val CardDetailsViewHolder2.logoImage: ImageView get() = itemView.findViewById(R.id.logoImage)
val CardDetailsViewHolder2.persoLogoImage: ImageView get() = itemView.findViewById(R.id.persoLogoImage)
val CardDetailsViewHolder2.cardOrnamentImage: ImageView get() = itemView.findViewById(R.id.cardOrnamentImage)
val CardDetailsViewHolder2.ornamentImage: ImageView get() = itemView.findViewById(R.id.ornamentImage)
val CardDetailsViewHolder2.photoImage: ImageView get() = itemView.findViewById(R.id.photoImage)
val CardDetailsViewHolder2.persoTitleView: TextView get() = itemView.findViewById(R.id.persoTitleView)
val CardDetailsViewHolder2.persoNumberView: TextView get() = itemView.findViewById(R.id.persoNumberView)
val CardDetailsViewHolder2.firstNameView: TextView get() = itemView.findViewById(R.id.firstNameView)
val CardDetailsViewHolder2.middleNameView: TextView get() = itemView.findViewById(R.id.middleNameView)
val CardDetailsViewHolder2.lastNameView: TextView get() = itemView.findViewById(R.id.lastNameView)
val CardDetailsViewHolder2.numberRow: View get() = itemView.findViewById(R.id.numberRow)
val CardDetailsViewHolder2.persoButton: View get() = itemView.findViewById(R.id.persoButton)
val CardDetailsViewHolder2.detailsPanel: View get() = itemView.findViewById(R.id.detailsPanel)
val CardDetailsViewHolder2.fieldsPanel: View get() = itemView.findViewById(R.id.fieldsPanel)
val CardDetailsViewHolder2.persoPanel: View get() = itemView.findViewById(R.id.persoPanel)
private val CardDetailsViewHolder2.tileStatusView: TextView get() = itemView.findViewById(R.id.tileStatusView)
private val CardDetailsViewHolder2.tileExpiryView: TextView get() = itemView.findViewById(R.id.tileExpiryView)
private val CardDetailsViewHolder2.persoExpiryView: TextView get() = itemView.findViewById(R.id.persoExpiryView)

/** An activating card shows the waiting message in place of its details panel. */
fun CardDetailsViewHolder2.setActivating(activating: Boolean) {
    tileStatusView.visibility = if (activating) View.VISIBLE else View.GONE
    if (activating) {
        tileStatusView.setText(R.string.card_state_message_activation_waiting)
    }
    detailsPanel.visibility = if (activating) View.GONE else View.VISIBLE
}

/** Expiry of a plain card, written like the details rows' expiry label. */
fun CardDetailsViewHolder2.setExpiry(date: String?) {
    tileExpiryView.text = expiryText(date)
}

/**
 * Expiry of a personalised card. fromDetail tells whether the date comes from the card's detail
 * record (already in display form) or from the card list item (server form).
 */
fun CardDetailsViewHolder2.setPersoExpiry(date: String?, fromDetail: Boolean) {
    persoExpiryView.text = if (fromDetail && !date.isNullOrEmpty()) {
        adapter.context.getString(R.string.card_valid_until) + " " + date
    } else {
        expiryText(date)
    }
}

private fun CardDetailsViewHolder2.expiryText(date: String?): String {
    if (date == null || date.isEmpty() || date == "0" || date == "19700101000000" || date == "00000000000000") {
        return ""
    }
    return try {
        adapter.context.getString(R.string.card_valid_until) + " " +
            SecureSettings.reformatDate(date, DateFormats.inputFormat(), DateFormats.outputFormat())
    } catch (e: Exception) {
        " "
    }
}
