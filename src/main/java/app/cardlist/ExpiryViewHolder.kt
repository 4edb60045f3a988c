/*
 * Builds the expiry row of a card check list, making every decision once in the constructor from
 * the adapter's state at that moment. Both buttons share WebPageClient, told apart by the last
 * argument: 0 for the details button and 1 for the remove button. In view mode 2 the status line
 * shows the adapter's expiry date in the display format, using one template for an EXPIRED status
 * and another for LIMITED, and the card view is hidden for any other status. Other modes show a
 * fixed definition text, hidden in mode 1.
 */
package app.cardlist

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus

class ExpiryViewHolder(
    adapter: CardCheckAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val numberText: TextView = view.findViewById(R.id.cardNumberTextView)
    val nameText: TextView = view.findViewById(R.id.cardNameTextView)
    val dateText: TextView = view.findViewById(R.id.rdInfoTextView)
    val cardView: CardView = view.findViewById(R.id.card_progress_container)
    val detailsButton: TextView = view.findViewById(R.id.detailsButton)
    val removeButton: TextView = view.findViewById(R.id.removeVirtualCardButton)

    init {
        val statusText: TextView = view.findViewById(R.id.cardStatusTextView)
        detailsButton.setOnClickListener(WebPageClient(adapter, this, 0))
        removeButton.setOnClickListener(WebPageClient(adapter, this, 1))

        val mode = adapter.viewMode
        val ctx = adapter.context
        if (mode == 2) {
            val exp = adapter.virtualCardExpDate
            val status = adapter.virtualCardExpDateStatus
            val expired = VirtualCardExpDateStatus.EXPIRED
            // Statuses are compared by identity, so only the enum constants themselves match; a
            // date that cannot be reformatted hides the card view instead of showing partial text.
            if (status === expired) {
                try {
                    val formatStr = ctx.resources.getString(R.string.ocardLeftTimeDateFormat)
                    val inFmt = DateFormats.serverDateFormat()
                    val outFmt = DateFormats.dateFormat()
                    val formatted = SecureSettings.reformatDate(exp, inFmt, outFmt)
                    val str = String.format(formatStr, formatted)
                    statusText.text = str
                    cardView.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    cardView.visibility = View.GONE
                }
            } else {
                val limitStatus = VirtualCardExpDateStatus.LIMITED
                if (status === limitStatus) {
                    try {
                        val formatStr = ctx.resources.getString(R.string.ocardLimitedDateFormat)
                        val inFmt = DateFormats.serverDateFormat()
                        val outFmt = DateFormats.dateFormat()
                        val formatted = SecureSettings.reformatDate(exp, inFmt, outFmt)
                        val str = String.format(formatStr, formatted)
                        statusText.text = str
                        cardView.visibility = View.VISIBLE
                    } catch (ex: Exception) {
                        cardView.visibility = View.GONE
                    }
                } else {
                    cardView.visibility = View.GONE
                }
            }
        } else {
            val rdText = ctx.resources.getString(R.string.rdNumberDefinition)
            statusText.text = rdText
            // Any mode other than 1 or 2, for example 0, leaves the definition visible.
            val visVal = if (mode == 1) View.GONE else View.VISIBLE
            cardView.visibility = visVal
        }
    }
}
