/*
 * Acts as a click or selection handler chosen by kind: kind 1 takes a month number and refilters
 * the owner's trips, and every other kind opens the trip passed in. Kind 1 rebuilds the adapter
 * and gives it a kind 2 handler, which falls to the else branch.
 */
package app.ui

import app.cardlist.TripAdapter
import app.analytics2.DateFormats
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.trip.TripItem

class TripListCallback(
    val owner: TripsFragment,
    val kind: Int
) : (Any) -> Unit {

    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                val trip = arg as TripItem
                owner.showTripInfo(trip)
            }

            1 -> {
                val month = arg as Int
                val fragment = owner
                // Nothing is rebuilt when the same month is chosen again.
                if (fragment.month != month) {
                    fragment.month = month
                    // For month 3, a trip whose time parses to month 3 is kept. A time that fails
                    // to parse gives 0, so that trip is kept only when month is 0, and a null list
                    // yields no trips.
                    val allTrips = (fragment.viewModel as SharedCardInfoViewModel).colorLiveData.getValue() as List<TripItem>?
                    // Month 0 keeps every trip
                    fragment.trips =
                        allTrips?.filter { trip -> !(fragment.month != 0 && monthNumber(trip.time) != fragment.month) }
                            ?: emptyList()
                    fragment.adapter = TripAdapter(fragment.requireContext(), fragment.trips)
                    fragment.recyclerView.adapter = fragment.adapter
                    fragment.adapter.onItemClick = TripListCallback(fragment, 2)
                    fragment.updateSubtitle()
                    fragment.updateShareVisibility()
                }
            }

            else -> {
                val trip = arg as TripItem
                owner.showTripInfo(trip)
            }
        }
    }

    private fun monthNumber(date: String): Int {
        var month = 0
        try {
            val format: DateFormat = SimpleDateFormat(DateFormats.dateTimePattern())
            val monthFormat: DateFormat = SimpleDateFormat("MM")
            format.timeZone = TimeZone.getTimeZone("UTC")
            month = monthFormat.format(format.parse(date)).toInt()
        } catch (_: Exception) {
        }
        // Any parse failure leaves 0.
        return month
    }
}
