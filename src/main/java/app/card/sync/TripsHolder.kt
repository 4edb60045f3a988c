package app.card.sync

import app.account.flow.TripsSource
import app.api.ApiException
import ru.cyvezo.transport.api.models.trip.TripItem
import ru.cyvezo.transport.api.models.trip.TripsListResponseData

/**
 * Holds the TripsSource and loads one card's trips through it.
 */
class TripsHolder (
        val tripsHelper: TripsSource
) {

    /** The trips of one card; a failed call is thrown as ApiException with its status. */
    suspend fun loadTrips(cardNumber: String): List<TripItem> {
        val response = tripsHelper.loadTrips(cardNumber)
        if (response.status != 0) throw ApiException(response.status)
        return (response.data as TripsListResponseData?)?.trips ?: throw ApiException(-1)
    }
}
