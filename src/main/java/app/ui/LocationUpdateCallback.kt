/*
 * Receives location updates and pushes each location of a batch into a LiveData, with kind
 * choosing the target. Kind 0 casts the view model to MapFragmentViewModel and sets userLocation.
 * Any other kind casts it to LocationViewModel and sets locationLiveData.
 */
package app.ui

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import ru.cyvezo.transport.activity.LocationViewModel
import ru.cyvezo.transport.fragment.MapFragmentViewModel

class LocationUpdateCallback(
    val viewModel: androidx.lifecycle.ViewModel,
    val kind: Int
) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        when (kind) {
            0 -> {
                super.onLocationResult(locationResult)
                // A cast failure, or setValue called off the main thread, throws, and the empty
                // catch silently drops that location.
                for (it in locationResult.locations) {
                    try {
                        (viewModel as MapFragmentViewModel).userLocation.setValue(it)
                    } catch (e: Exception) {
                    }
                }
            }
            else -> {
                super.onLocationResult(locationResult)
                try {
                    for (it in locationResult.locations) {
                        try {
                            (viewModel as LocationViewModel).locationLiveData.setValue(it)
                        } catch (e: Exception) {
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
