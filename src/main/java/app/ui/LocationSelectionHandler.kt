/*
 * Handles picks from the location lists of CitySelectionFragment and writes them into its location
 * view model. Kind 0 takes a MapListItem and sets the chosen city; any other kind takes a
 * RegionItem and, only when it differs from the current region, applies it and launches the region
 * load.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem

class LocationSelectionHandler(
    private val fragment: CitySelectionFragment,
    private val kind: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> { // CITY SELECTION
                val item = p1 as MapListItem
                val vm = fragment.getLocationViewModel()
                Logger2.log(AppUtils, "SELECT CITY", item.name.toString())
                vm.cityId.value = item.id
                vm.cityName.value = item.name
                vm.regions.value = true
                // The error flag clears only when the picked city is AppState.city and the
                // selected region equals AppState.noRegion; any other combination sets it.
                vm.hasError.value = !(item.id == AppState.city && vm.selectedRegionId.value == AppState.noRegion)
            }

            else -> { // REGION SELECTION
                val item = p1 as RegionItem
                val vm = fragment.getLocationViewModel()
                // Picking the region that is already selected does nothing.
                if (item.id != vm.selectedRegionId.value) {
                    // The previous id, name and group are captured before being overwritten and
                    // passed on to loadRegionSuspend together with the launch scope.
                    val old2 = vm.selectedRegionId.value
                    val old3 = vm.regionName.value
                    val old4 = vm.regionGroup.value
                    vm.selectedRegionId.value = item.id
                    vm.regionName.value = item.name
                    vm.regionGroup.value = item.group

                    vm.viewModelScope.launch {
                        loadRegionSuspend(this, vm, item, old2, old3, old4)
                    }
                }
            }
        }
    }
}
