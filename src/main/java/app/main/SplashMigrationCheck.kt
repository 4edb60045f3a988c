/*
 * Runs the splash-time login migration check and reports the outcome through the view model's live
 * data. It first clears startupState and refreshes the map when SecureSettings.refreshRegionId()
 * returns true. It tries an online migration only when migration is flagged as required. It then
 * picks one of three outcomes: migrate the login on IO and reload the email, refresh the existing
 * session, or wipe settings and fail. Inner failures either post a CardActionEvent or return to
 * the splash screen; anything escaping that is posted through ErrorLogger.
 */
package app.main

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.fetchEmailAddress
import app.card.sync.loginMigration
import app.card.sync.MapRepositoryImpl
import app.errors.ErrorLogger
import app.events.CardActionEvent
import a.CoroutineLauncher
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SplashFragmentViewModel
import ru.cyvezo.transport.api.models.session.LoginMigration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SplashMigrationCheck(private val viewModel: SplashFragmentViewModel) {

    suspend fun run(scope: CoroutineScope) {
        val cityExport = viewModel.cityExport
        val startupState = viewModel.startupState
        val migrationHelper = viewModel.migrationHelper
        val isMigrationRequiredLiveData = viewModel.migrationRequiredLiveData
        val isUserSessionLiveData = viewModel.featureFlagLiveData
        try {
            startupState.setValue(null)
            if (SecureSettings.refreshRegionId()) {
                (cityExport.mapsWorker as MapRepositoryImpl).refreshMap(SecureSettings.cityId(), AppUtils.currentRegionId())
            }
            // This stays null unless isMigrationRequiredLiveData.value is true and onlineMigration
            // returns a response. A failing online migration is ignored and also leaves it null.
            var logoutResponse: LoginMigration? = null
            try {
                // cancelMigration runs here, again after either success branch, and on the failure
                // paths.
                migrationHelper.cancelMigration()

                try {
                    if (isMigrationRequiredLiveData.value == true) {
                        logoutResponse = migrationHelper.onlineMigration()
                    }
                } catch (ignored: Exception) {
                }

                // With no response the required flag is cleared. When registrationCount is above
                // zero, this lets the next check fall through to the refresh branch.
                if (logoutResponse == null) {
                    isMigrationRequiredLiveData.setValue(false)
                }

                // Migration needs a response and both registration counts above zero. For example,
                // registrationCount 1 with otherRegistrationCount 0 skips this branch and goes to
                // the refresh check.
                if (logoutResponse != null && AppState.registrationCount > 0 && AppState.otherRegistrationCount > 0) {
                    CoroutineLauncher.runOn(
                        Dispatchers.IO
                    ) { loginMigration(cityExport.apiSessionWorker, logoutResponse) }
                    // only the migration path reloads the profile afterwards
                    CoroutineLauncher.runOn(Dispatchers.IO) { fetchEmailAddress(cityExport.profileWorker) }
                } else if (isMigrationRequiredLiveData.value == false && AppState.registrationCount > 0) {
                    cityExport.apiSessionWorker.refreshSession()
                } else {
                    SecureSettings.clearAllSettings(false)
                    AppState.loginMigration = null
                    migrationHelper.cancelMigration()
                    // The throw sends control to the catch below, which chooses between an error
                    // event and returning to the splash.
                    throw Exception()
                }

                migrationHelper.cancelMigration()
                if (isMigrationRequiredLiveData.value == true) {
                    isMigrationRequiredLiveData.setValue(false)
                }
                isUserSessionLiveData.setValue(false)
            } catch (e: Exception) {
                // Nothing is reported once the scope is no longer active.
                if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                    migrationHelper.cancelMigration()

                    // If migration is not required and there is at least one registration, the
                    // error goes to startupState as a CardActionEvent. Otherwise settings are
                    // wiped and the splash is shown again.
                    if (isMigrationRequiredLiveData.value != true && AppState.registrationCount > 0) {
                        startupState.setValue(CardActionEvent(e))
                    } else {
                        SecureSettings.clearAllSettings(false)
                        AppState.loginMigration = null
                        isMigrationRequiredLiveData.setValue(false)
                        NewMainActivity.showSplash(
                            App.currentActivity as NewMainActivity,
                            false,
                            1
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            reportStartupError(scope, ex)
        }
    }

    /**
     * Posts e to startupState through ErrorLogger, but only while the scope is still active.
     */
    private fun reportStartupError(scope: CoroutineScope, e: Exception) {
        if (CoroutineLauncher.isActive(scope.coroutineContext)) {
            ErrorLogger.postError(e, viewModel.startupState)
        }
    }
}
