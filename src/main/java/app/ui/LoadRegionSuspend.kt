/*
 * Loads the map list for a chosen region and reports the outcome through
 * LocationFragmentViewModel's observable fields. SecureSettings flags decide whether loading runs
 * at all and whether the region is first submitted without a city; a stored city id is read from
 * the region group's shared preferences. When the snapshot flag is on, maps are synced and then
 * loaded through MapRepositoryImpl. Errors other than ApiException code 5 reach the outer handler,
 * which, while the scope is active, applies preselected region values and emits the error as a
 * CardActionEvent.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.card.sync.MapRepositoryImpl
import app.card.sync.syncMaps
import app.api.ApiException
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.fragment.LocationFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys

suspend fun loadRegionSuspend(
    scope: CoroutineScope,
    viewModel: LocationFragmentViewModel,
    region: RegionItem,
    preselectedRegionId: Int?,
    preselectedRegionName: String?,
    preselectedGroup: Int?
) {
    val emptyMaps = emptyList<MapListItem>()
    var cameFromPartner = false

    try {
        // With neither flag set, nothing loads, and hasError only records whether the region
        // differs from AppState's current region.
        if (!SecureSettings.refreshRegionId() && !SecureSettings.needsKeyReset()) {
            viewModel.hasError.setValue(region.id != AppState.currentRegionId)
            return
        }

        viewModel.isRegionsLoading.setValue(false)
        viewModel.hasError.setValue(false)

        viewModel.cityId.setValue(-1)
        viewModel.cityName.setValue("")

        val regionGroup = region.group

        var storedCityId = 0
        // Any failure reading preferences leaves storedCityId at 0, which is treated below as no
        // stored city.
        try {
            val prefs = App.getAppContext().getSharedPreferences(
                SettingsKeys.getRegionalSettingsGroupName(regionGroup),
                0
            )
            storedCityId = prefs.getInt("id", 0)
        } catch (_: Exception) {
        }

        // The region is submitted with no city only when the refresh flag is off and maps are
        // enabled; a successful submit sets cameFromPartner.
        if (!SecureSettings.refreshRegionId()) {
            try {
                if (App.mapEnabled) {
                    viewModel.cityExport.apiSessionWorker.submitCode(region.id, null)
                    cameFromPartner = true
                }
            } catch (_: Exception) {
            }
        }

        // Example: with the refresh flag set and storedCityId 0, loading stops here with empty
        // maps and noMapsAvailable true, while a successful submit above with no stored city
        // continues.
        if ((SecureSettings.refreshRegionId() || !cameFromPartner) && storedCityId <= 0) {
            viewModel.maps.setValue(emptyMaps)
            viewModel.noMapsAvailable.setValue(true)
            viewModel.hasError.setValue(true)
            return
        }

        viewModel.noMapsAvailable.setValue(false)
        viewModel.isMapsLoading.setValue(true)

        try {
            if (storedCityId > 0) {
                viewModel.cityExport.apiSessionWorker.submitCode(region.id, storedCityId)
            }

            if (FeatureFlags.isMapsSnapshotEnabled()) {
                val regionId = region.id
                val requestId = AppUtils.mapsQueryParam()
                val mapsWorker = viewModel.cityExport.mapsWorker as MapRepositoryImpl
                mapsWorker.syncMaps(regionId, storedCityId, requestId)
            }

            // With the snapshot flag off, neither sync nor load runs, and the empty list leads to
            // the no-maps branch.
            val maps = if (!FeatureFlags.isMapsSnapshotEnabled()) {
                emptyMaps
            } else {
                (viewModel.cityExport.mapsWorker as MapRepositoryImpl).loadFeatures(region.id, AppUtils.mapsQueryParam())
            }

            viewModel.maps.setValue(maps)

            if (maps.isEmpty()) {
                viewModel.isMapsLoading.setValue(false)
                viewModel.cityId.setValue(0)
                viewModel.cityName.setValue("")
                viewModel.hasError.setValue(region.id != viewModel.savedRegionId)
            } else {
                viewModel.isMapsLoading.setValue(false)

                // Several maps leave cityId at -1 for the user to choose, and isRegionsLoading
                // stays false.
                if (maps.size > 1) {
                    return
                }

                viewModel.cityId.setValue(maps[0].id)
                viewModel.cityName.setValue(maps[0].name)
                viewModel.isRegionsLoading.setValue(true)

                // Example: one map with id 7, saved city 7 and a saved region equal to region.id
                // gives hasError false; any mismatch gives true.
                viewModel.hasError.setValue((maps[0].id != viewModel.savedCityId) || (region.id != viewModel.savedRegionId))
            }
        } catch (triedCommit: Exception) {
            // API error code 5 is treated as a region without maps
            if (triedCommit !is ApiException || triedCommit.code != 5) {
                throw triedCommit
            }

            viewModel.maps.setValue(emptyMaps)
            viewModel.isMapsLoading.setValue(false)
            viewModel.cityId.setValue(0)
            viewModel.cityName.setValue("")
            viewModel.hasError.setValue(region.id != viewModel.savedRegionId)
        }
    } catch (err: Exception) {
        // After cancellation the error is dropped without touching the view model.
        if (scope.coroutineContext.isActive) {
            viewModel.isRegionsLoading.setValue(true)

            val newRegionId = preselectedRegionId
            if (newRegionId != null) {
                val newRegionName = preselectedRegionName
                if (newRegionName != null) {
                    viewModel.selectedRegionId.setValue(newRegionId)
                    viewModel.regionName.setValue(newRegionName)
                    viewModel.regionGroup.setValue(preselectedGroup!!)

                    viewModel.noMapsAvailable.setValue(false)
                }
            }

            viewModel.noMapsAvailable.setValue(false)
            viewModel.isLoading.setValue(false)
            viewModel.isMapsLoading.setValue(false)
            viewModel.unusedState.setValue(CardActionEvent(err, true))
        }
    }
}
