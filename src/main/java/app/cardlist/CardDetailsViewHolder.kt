/*
 * Binds one card row of a virtual card list: the holder looks up its child views once, and the
 * bind methods fill the expiry line and may open the details panel. bindExpiry takes a date in the
 * server format, shows it in the display format and colours it by comparing the parsed instant
 * with the current time. bindDate takes a display-format date and converts it back to the server
 * format before the same comparison. Both go through setDetailsVisible, read strings from the
 * adapter's context and read colours from the application context.
 */
package app.cardlist

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.core.AppHelper
import ru.cyvezo.transport.R

class CardDetailsViewHolder(
    val adapter: VirtualCardListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val subtitleText: TextView = itemView.findViewById(R.id.subtitleText)
    val numberText: TextView = itemView.findViewById(R.id.cardNumber)
    val iconImage: ImageView = itemView.findViewById(R.id.iconImage)
    val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
    val container: FrameLayout = itemView.findViewById(R.id.container)
    val divider: View = itemView.findViewById(R.id.divider)
    val separator: View = itemView.findViewById(R.id.separator)
    val expiryText: TextView = itemView.findViewById(R.id.CardExpiryDate)
    val detailsPanel: View = itemView.findViewById(R.id.detailsPanel)
    val footer: View = itemView.findViewById(R.id.cardFooter)

    /**
     * GONE rather than INVISIBLE, so a hidden panel takes no space in the row.
     */
    fun setDetailsVisible(value: Boolean) {
        if (value) {
            detailsPanel.visibility = View.VISIBLE
        } else {
            detailsPanel.visibility = View.GONE
        }
    }

    // Empty and placeholder dates count as "not defined"; past dates are shown in red
    fun bindExpiry(dateStr: String?, loadDetails: Boolean) {
        val textView = expiryText
        try {
            if (!dateStr.isNullOrEmpty() && dateStr != "0" && dateStr != "19700101000000" && dateStr != "00000000000000") {
                // The template receives the date already converted from the server format to the
                // display format; any exception from this conversion or from parsing below lands
                // in the catch.
                val tmpl = adapter.context.resources.getString(R.string.ocardExpiredDateFormat)
                val serverFormat = DateFormats.serverDateFormat()
                val displayFormat = DateFormats.dateFormat()
                val formatted = SecureSettings.reformatDate(dateStr, serverFormat, displayFormat)
                val result = String.format(tmpl, formatted)
                textView.text = result
                val millis = SecureSettings.parseDateToMillis(dateStr)
                // Uses >=, so a date equal to the current millisecond already counts as past; the
                // details panel opens only when the caller asks for it through loadDetails.
                if (System.currentTimeMillis() >= millis) {
                    val appCtx = AppHelper.getAppContext()
                    textView.setTextColor(ContextCompat.getColor(appCtx, R.color.soft_red))
                    if (loadDetails) {
                        setDetailsVisible(true)
                    }
                } else {
                    val appCtx = AppHelper.getAppContext()
                    textView.setTextColor(ContextCompat.getColor(appCtx, R.color.text_green))
                }
                textView.visibility = View.VISIBLE
            } else {
                textView.text = adapter.context.resources.getString(R.string.dateNotDefined)
            }
        } catch (e: Exception) {
            // Any exception blanks and hides the expiry line, so the row shows no partly formatted
            // date.
            textView.text = " "
            textView.visibility = View.GONE
        }
    }

    fun bindDate(dateStr: String?) {
        val tmpl = adapter.context.resources.getString(R.string.ocardExpiredDateFormat)
        // dateStr is shown exactly as given, so it must already be in the display format; only the
        // comparison below converts it back to the server format before parsing.
        val date = String.format(tmpl, dateStr as Any?)
        val textView = expiryText
        textView.text = date
        val millis = SecureSettings.parseDateToMillis(
            SecureSettings.reformatDate(dateStr ?: "", DateFormats.dateFormat(), DateFormats.serverDateFormat())
        )
        // Unlike bindExpiry, a past date always opens the details panel, and there is no catch
        // here, so an exception from the conversion or parsing reaches the caller.
        if (System.currentTimeMillis() >= millis) {
            val appCtx = AppHelper.getAppContext()
            textView.setTextColor(ContextCompat.getColor(appCtx, R.color.soft_red))
            setDetailsVisible(true)
        } else {
            val appCtx = AppHelper.getAppContext()
            textView.setTextColor(ContextCompat.getColor(appCtx, R.color.text_green))
        }
        textView.visibility = View.VISIBLE
    }
}
