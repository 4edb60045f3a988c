/*
 * Handles clicks in a CitySelectionFragment by type code: 0 and unlisted codes open the region
 * sheet, 1 and 3 open the city sheet, and 2 saves the chosen location. Saving first shows loading
 * in the parent ProfileFragment and gives NewMainActivity a refresh flag and the previous region
 * and city. It then writes the selected region group, region and city from the location view model
 * to preferences and AppState, and reloads regional settings. Finally it recomputes hasError and
 * either restarts through the splash while regions are loading or launches a region map update and
 * watches its loading state.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper

class ProfileClickListener(
    private val fragment: CitySelectionFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> fragment.showRegionSheet()
            1 -> fragment.showCitySheet()
            2 -> {
                (fragment.requireParentFragment() as ProfileFragment).showLoading()
                (fragment.requireActivity() as NewMainActivity).needsRefresh = true
                val mainActivity = fragment.requireActivity() as NewMainActivity
                mainActivity.regionId = AppState.regionId
                mainActivity.regionGroupId = AppState.getRegionGroup()
                mainActivity.cityId = AppState.city

                run {
                    // Region, region group and, below, city must already be selected; the !! turns
                    // a null into an exception before anything else is saved.
                    val selectedRegionId = fragment.getLocationViewModel().selectedRegionId.value!!
                    val regionGroupToSave = fragment.getLocationViewModel().regionGroup.value

                    val group = regionGroupToSave!!
                    // commit writes synchronously, so the stored group is in place before AppState
                    // and regional settings are read again.
                    App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("region-group", group).commit()
                    AppState.regionGroupId = group
                    val prefs = App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                    prefs.edit().putInt("region", selectedRegionId).commit()
                    AppState.regionId = selectedRegionId
                    fragment.getLocationViewModel().savedRegionId = AppState.regionId
                    AppState.getRegionGroup()

                    val cityIdToSave = fragment.getLocationViewModel().cityId.value
                    val city = cityIdToSave!!

                    AppState.setCity(city, true)
                    fragment.getLocationViewModel().savedCityId = AppState.city

                    AppState.loadRegionalSettings()
                    // Unregistered mode is switched on when refreshRegionId returns false.
                    AppState.setUnregisteredMode(!AppState.refreshRegionId())
                }
                // A selection differs when a valid id was chosen that is not the stored one
                fragment.getLocationViewModel().hasError.value =
                    if (FeatureFlags.isMapsEnabled) {
                        // With maps enabled, a changed city or a changed region counts; for
                        // example, city 5 selected while AppState.city is 3 gives true, but a
                        // negative id never counts.
                        fragment.getLocationViewModel().cityId.value != AppState.city && fragment.getLocationViewModel().cityId.value!! >= 0 ||
                                fragment.getLocationViewModel().selectedRegionId.value != AppState.regionId && fragment.getLocationViewModel().selectedRegionId.value!! >= 0
                    } else {
                        fragment.getLocationViewModel().selectedRegionId.value != AppState.regionId && fragment.getLocationViewModel().selectedRegionId.value!! >= 0
                    }

                // While regions are still loading, the map update is skipped: the selected region
                // name is blanked and the app restarts through the splash.
                if (fragment.getLocationViewModel().isRegionsLoading.value == true) {
                    AppState.setUnregisteredMode(false)
                    (fragment.regionMapViewModel.value as RegionMapViewModel).selectedRegionName.value = ""
                    VirtualCardShortcutHelper.checkShortcuts()
                    NewMainActivity.showSplash(fragment.requireActivity() as NewMainActivity, false, 3)
                } else {
                    val regionMapViewModel = fragment.regionMapViewModel.value as RegionMapViewModel
                    // RegionMapUpdateJob runs in the view model's scope, so it outlives this click
                    // but stops when that view model is cleared.
                    regionMapViewModel.viewModelScope.launch(block = RegionMapUpdateJob(regionMapViewModel, true, null))
                    // The watcher of an earlier save is removed first, so each save is handled once.
                    regionMapViewModel.isRegionLoading.removeObservers(fragment.viewLifecycleOwner)
                    (fragment.regionMapViewModel.value as RegionMapViewModel).isRegionLoading.observe(
                        fragment.viewLifecycleOwner,
                        FragmentStateObserver(fragment, 9)
                    )
                }
            }
            3 -> fragment.showCitySheet()
            else -> fragment.showRegionSheet()
        }
    }
}
