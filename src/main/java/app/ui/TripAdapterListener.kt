package app.ui

import ru.cyvezo.transport.api.models.trip.TripItem

/** A tap on a trip row of the trips list. */
interface TripAdapterListener : (TripItem) -> Unit {
    fun onClick(item: TripItem)

    override fun invoke(item: TripItem) = onClick(item)
}
