package app.main

import app.analytics2.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.trip.TripsListResponseData

/**
 * Ends by posting either the loaded trips or an empty list: feature off, limit zero or below,
 * blocked card, empty number, or any exception.
 */
private suspend fun SharedCardInfoViewModel.tripCount() {
    val liveData = colorLiveData
    try {
        /* check feature is active */
        val active = FeatureFlags.features!!.trips == 1
        val limit = active && FeatureFlags.getTripsLimit() > 0

        /* check card is valid */
        val valid = (
                this.lastIndex != this.statusBlocked &&
                        this.stateNumber.isNotEmpty()
                )

        /* update trips */
        if (active && limit && valid) {
            val cc = cityExport.tripsWorker.tripsHelper
            val uid = stateNumber

            val data = withContext(Dispatchers.IO){
                (cc.loadTrips(uid).data as? TripsListResponseData)?.trips
            }
            liveData.postValue(data)
            return
        }
    } catch (e: Exception) {
    }

    /* empty trips */
    liveData.postValue(emptyList())
}
