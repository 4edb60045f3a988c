/*
 * Shows a trip history list whose first row is a header button and whose later rows are trips.
 * Binding a trip converts its server time to a time string, formats the route, shows a price or a
 * unit label, and picks an icon from the transport code. lastAnimatedPosition records the furthest
 * row already animated, so only rows reached for the first time slide in, and setData resets it so
 * a new list animates again.
 */
package app.cardlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import animations.AnimationListener as ItemAnimationListener
import app.core.AppHelper
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.trip.TripItem
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

class TripAdapter(
    val context: Context,
    var trips: List<TripItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val tripItemType = 1
    /**
     * US symbols keep the decimal separator a dot whatever the device locale; the pattern drops
     * trailing zeros, so 45.50 prints as 45.5 and 50.00 as 50.
     */
    val amountFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    var onItemClick: ((TripItem) -> Unit)? = null

    /** Shows [list] in place of the current trips. */
    fun setData(list: List<TripItem>) {
        trips = list
        lastAnimatedPosition = -1
        notifyDataSetChanged()
    }
    var lastAnimatedPosition = -1
    var animationBasePosition = 0

    // Position 0 holds the header button, the trips follow it
    override fun getItemCount(): Int = trips.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else tripItemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trip_button, parent, false)
            ButtonViewHolder(this, view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trip_detail, parent, false)
            DetailViewHolder(this, view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            val btn = holder as ButtonViewHolder
            // The header content is shown only while App.firstRun is true and is otherwise GONE,
            // so it takes no space.
            val visibility = if (App.firstRun) View.VISIBLE else View.GONE
            btn.contentView.visibility = visibility
        } else {
            // Trip rows are shifted by one for the header, so position 3 shows trips[2].
            val trip = trips[position - 1]
            val detail = holder as DetailViewHolder

            // A time that cannot be reformatted leaves the subtitle empty instead of failing the
            // bind.
            detail.subtitleView.text = try {
                SecureSettings.reformatDate(
                    trip.time,
                    DateFormats.serverDateFormat(),
                    DateFormats.timeFormat()
                )
            } catch (_: Exception) {
                ""
            }

            detail.titleView.text = String.format(context.getString(R.string.transport_route_format, trip.route))

            detail.extraView.text = when (trip.unit) {
                // Unit 0 holds the amount in hundredths, so an amount of 4550 shows as 45.5
                // followed by the ruble sign.
                0 -> "${amountFormat.format(trip.amount.toFloat() / 100f)} \u20bd"
                1 -> context.getString(R.string.transport_unit_minutes)
                2 -> "0 \u20bd"
                else -> context.getString(R.string.transport_unit_minutes)
            }

            // Codes 2 and 6 share ic_marshrutka, and any code not listed falls back to ic_bus.
            val iconRes = when (trip.transport) {
                1 -> R.drawable.ic_metro
                2, 6 -> R.drawable.ic_marshrutka
                3 -> R.drawable.ic_burno_mitnoe
                4 -> R.drawable.ic_maralna
                7 -> R.drawable.ic_taxi
                8 -> R.drawable.ic_zd
                else -> R.drawable.ic_bus
            }
            detail.iconView.setImageResource(iconRes)

            // Animate only items that appear for the first time, staggered by their distance
            if (position > lastAnimatedPosition) {
                val anim = AnimationUtils.loadAnimation(AppHelper.getAppContext(), R.anim.enter_item)
                val absPos = detail.absoluteAdapterPosition
                // Each position of distance from animationBasePosition adds 25 ms of delay, so
                // with base 0 the row at adapter position 4 starts after 100 ms; abs keeps the
                // offset non-negative for rows before the base.
                anim.startOffset = abs((absPos - animationBasePosition) * 100 / 4).toLong()
                anim.setAnimationListener(ItemAnimationListener(this, 3))
                holder.itemView.startAnimation(anim)
                lastAnimatedPosition = position
            }
        }
    }
}
