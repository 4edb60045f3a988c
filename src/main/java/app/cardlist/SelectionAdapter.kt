/*
 * Lists integer choices for a selection dialog, titling positive values with a month name and
 * non-positive ones with a trip-limit label, and marking the entry equal to selectedValue.
 */
package app.cardlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.CardAmountFormatter
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.ui.MultiActionCallback
import ru.cyvezo.transport.R
import java.util.Locale

class SelectionAdapter(
    val selectedValue: Int,
    val context: Context,
    val items: ArrayList<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemSelected: MultiActionCallback? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_item_selection, parent, false)
        return SelectionViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SelectionViewHolder
        val value = items[position]

        // Only the first character of the month name is title-cased and the rest is kept, so a
        // name starting with a lowercase m gets a capital M; an empty name is shown as it is.
        if (value > 0) {
            val monthName = SecureSettings.getMonthName(value)
            vh.titleView.text = if (monthName.isNotEmpty()) {
                buildString {
                    append(monthName[0].let { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() })
                    append(monthName.substring(1))
                }
            } else {
                monthName
            }
        } else {
            vh.titleView.text = context.getString(R.string.tripSelectLabel)
                .format(CardAmountFormatter.formatLimit(context, FeatureFlags.getTripsLimit()))
        }

        // INVISIBLE keeps the icon's space, so titles stay aligned whether or not the row is
        // selected.
        vh.iconView.visibility = if (value == selectedValue) View.VISIBLE else View.INVISIBLE
    }
}
