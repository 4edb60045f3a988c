/*
 * Refreshes region maps for a RegionMapViewModel inside a coroutine. It raises the loading flag,
 * refreshes the map repository when the network is up and reselects the region. If mapsLoaded is
 * still null after that, it refreshes the API session or logs a guest in, then decides whether to
 * download maps or clear them. Errors go to ErrorLogger along with mapsLoaded, but an ApiException
 * with code 5 logs the user out and clears the map list and selection. finish resets both loading
 * indicators at the end.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.api.ApiException
import app.card.sync.MapRepositoryImpl
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.RegionMapViewModel

internal suspend fun CoroutineScope.updateRegionMaps(viewModel: RegionMapViewModel, chooseFromServer: Boolean) {
    // mapsLoaded is cleared first so that the null check below reflects only this run.
    viewModel.mapsLoaded.value = null
    viewModel.isRegionLoading.value = true
    try {
        if (App.isNetworkAvailable) {
            (viewModel.cityExport.mapsWorker as MapRepositoryImpl).refreshMap(AppUtils.deviceId())
        }
        RegionMapViewModel.updateSelectedRegion(viewModel)
    } catch (e: Exception) {
        // Failures are reported only while the coroutine is still active, so errors raised during
        // cancellation are not posted.
        if (isActive) {
            ErrorLogger.post(e, viewModel.mapsLoaded)
        }
    }
    // The later steps run only if nothing set mapsLoaded during the first refresh, for example
    // through ErrorLogger.post.
    if (viewModel.mapsLoaded.value == null) {
        if (SecureSettings.isLoggedIn()) {
            // A logged-in user refreshes the session only when chooseFromServer is true.
            if (chooseFromServer) {
                try {
                    viewModel.cityExport.apiSessionWorker.refreshSession()
                } catch (e: Exception) {
                    handleFailure(e, viewModel)
                }
            }
        } else {
            try {
                if (App.isNetworkAvailable) {
                    // For a guest, a successful session refresh while online marks the user as
                    // logged in; offline, login state stays unchanged.
                    viewModel.cityExport.apiSessionWorker.refreshSession()
                    SecureSettings.setLoggedIn(true)
                }
            } catch (e: Exception) {
                // Code 5 logs out and clears the maps, the selected id (to 0), the name and the
                // pending-update flag.
                if (e is ApiException && e.code == 5) {
                    SecureSettings.setLoggedIn(false)
                    viewModel.maps.value = emptyList()
                    FeatureFlags.mapsUpdatePending = false
                    viewModel.selectedMapId.value = 0
                    viewModel.mapName.value = ""
                } else {
                    ErrorLogger.post(e, viewModel.mapsLoaded)
                }
            }
        }
        val logger = AppUtils.logger
        // Maps are refreshed for logged-in users, or for guests without a login when allowed.
        if (FeatureFlags.mapsUpdateRequired() && (SecureSettings.isLoggedIn() ||
                    (AppState.mapsEnabled && AppState.userLogin.isNullOrEmpty() &&
                            (AppState.forceUpdate || !SecureSettings.hasSavedMaps())))
        ) {
            try {
                if (App.isNetworkAvailable) {
                    logger.log(
                        "PROBLEM",
                        "UPDATE MAPS   !!!!  " + FeatureFlags.mapsUpdateRequired() + "|" + SecureSettings.isLoggedIn() + "|" + AppState.mapsEnabled
                    )
                    (viewModel.cityExport.mapsWorker as MapRepositoryImpl).updateMaps(AppState.regionId, AppUtils.deviceId())
                }
                // The view model update runs even offline, using whatever the repository already
                // holds.
                RegionMapViewModel.updateMaps(viewModel)
            } catch (e: Exception) {
                handleFailure(e, viewModel)
            }
        } else {
            val updateRequired = FeatureFlags.mapsUpdateRequired()
            logger.log(
                "PROBLEM",
                "UPDATE MAPS NOT   !!!!  " + updateRequired + "|" + SecureSettings.isLoggedIn() + "|" + AppState.mapsEnabled
            )
            // When no update applies, the list is emptied and the pending flag cleared.
            viewModel.maps.value = emptyList()
            FeatureFlags.mapsUpdatePending = false
        }
    }
    // Also reached after every caught failure, so the loading flag is lowered.
    finish(viewModel)
}

/**
 * Ignored once the coroutine is cancelled; code 5 clears login and selection, and anything else is
 * posted with mapsLoaded.
 */
private suspend fun CoroutineScope.handleFailure(e: Exception, viewModel: RegionMapViewModel) {
    if (isActive) {
        if (e is ApiException && e.code == 5) {
            SecureSettings.setLoggedIn(false)
            viewModel.maps.value = emptyList()
            viewModel.selectedMapId.value = 0
            viewModel.mapName.value = ""
        } else {
            ErrorLogger.post(e, viewModel.mapsLoaded)
        }
    }
}

private fun finish(viewModel: RegionMapViewModel) {
    // mapsLoaded is cleared here as well as at the start.
    viewModel.mapsLoaded.value = null
    viewModel.isRegionLoading.value = false
}
