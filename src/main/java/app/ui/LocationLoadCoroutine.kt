/*
 * Coroutine that clears a location view model's current selection and reloads its regions, plus
 * the maps when the feature flag allows, setting isLoading true for the duration of that work.
 */
package app.ui

import androidx.lifecycle.MutableLiveData
import a.CoroutineLauncher
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import kotlinx.coroutines.CoroutineScope
import app.events.CardActionEvent
import ru.cyvezo.transport.fragment.LocationFragmentViewModel

suspend fun CoroutineScope.LocationLoadCoroutine(locationFragmentViewModel: LocationFragmentViewModel) {
    val mutableLiveData: MutableLiveData<Boolean?> = locationFragmentViewModel.isLoading
    try {
        val settings = AppState.settings
        // The previous region and city ids are saved before the selection LiveData below is
        // cleared to empty names and -1 ids.
        locationFragmentViewModel.savedRegionId = AppState.regionId
        SecureSettings.ensureInitialized()
        locationFragmentViewModel.savedCityId = settings.getCity()
        locationFragmentViewModel.cityName.value = ""
        locationFragmentViewModel.cityId.value = -1
        locationFragmentViewModel.regionName.value = ""
        locationFragmentViewModel.selectedRegionId.value = -1
        // Stays true until the regions, and the maps if enabled, finish loading; if the scope is
        // no longer active when an exception is caught, it is left unchanged.
        mutableLiveData.value = true
        locationFragmentViewModel.loadRegions()
        if (FeatureFlags.isMapsEnabled()) {
            locationFragmentViewModel.loadMaps()
        }
        mutableLiveData.value = false
    } catch (e: Exception) {
        // Errors are reported only while the scope is still active.
        if (CoroutineLauncher.isActive(this.coroutineContext)) {
            mutableLiveData.value = false
            locationFragmentViewModel.unusedState.value = CardActionEvent(e, true)
        }
    }
}
