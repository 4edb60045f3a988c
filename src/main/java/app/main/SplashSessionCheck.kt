/*
 * Runs the splash session check while isReadyLiveData is held true. It refreshes the map only when
 * registrationCount is zero or below, then refreshes the session. Success switches unregistered
 * mode on. A failure while the scope is active either posts an ApiException with code 2 to
 * startupState, or switches unregistered mode off.
 */
package app.main

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.MapRepositoryImpl
import app.errors.ErrorLogger
import app.api.ApiException
import a.CoroutineLauncher
import ru.cyvezo.transport.activity.SplashFragmentViewModel
import kotlinx.coroutines.CoroutineScope

class SplashSessionCheck(private val viewModel: SplashFragmentViewModel) {

    suspend fun run(scope: CoroutineScope) {
        val cityExport = viewModel.cityExport
        val isReadyLiveData = viewModel.isReadyLiveData
        val startupState = viewModel.startupState
        try {
            isReadyLiveData.setValue(true)
            if (AppState.registrationCount <= 0) {
                (cityExport.mapsWorker as MapRepositoryImpl).refreshMap(SecureSettings.cityId(), AppUtils.currentRegionId())
            }

            cityExport.apiSessionWorker.refreshSession()

            SecureSettings.setUnregisteredMode(true)
            // This is cleared only on success. On failure the catch clears it, except for code 2
            // or an inactive scope, where it stays true.
            isReadyLiveData.setValue(false)
        } catch (e: Exception) {
            if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                // error code 2 is handed to the startup state, any other error just ends the loading
                if (e is ApiException && e.code == 2) {
                    ErrorLogger.postError(e, startupState)
                } else {
                    SecureSettings.setUnregisteredMode(false)
                    isReadyLiveData.setValue(false)
                }
            }
        }
    }
}
