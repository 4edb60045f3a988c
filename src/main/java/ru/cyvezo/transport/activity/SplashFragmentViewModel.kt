/*
 * Backs the splash screen. Its startup flags are read once, from settings and the migration
 * helper, when the model is built. Two launchers start the session check and the migration check
 * in viewModelScope, and each hands over the model and the running coroutine's scope. loadRegions
 * fetches the region list for any caller that has a model.
 */
package ru.cyvezo.transport.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics2.SecureSettings
import app.api.ApiException
import app.account.flow.RegionsRequestHolder
import app.events.CardActionEvent
import app.main.SplashMigrationCheck
import app.main.SplashSessionCheck
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.info.RegionsListResponseData
import ru.cyvezo.transport.utils.MigrationHelperImpl

class SplashFragmentViewModel(
    val cityExport: WorkerRegistry,
    val migrationHelper: MigrationHelperImpl,
    private val regionsHelper: RegionsRequestHolder
) : ViewModel() {

    val startupState = MutableLiveData<CardActionEvent?>()

    /**
     * Each initial value is computed once at construction, and later changes in settings do not
     * update these values by themselves.
     */
    val featureFlagLiveData = MutableLiveData(App.mapEnabled)
    val isReadyLiveData = MutableLiveData(true)
    val migrationRequiredLiveData = MutableLiveData(migrationHelper.checkMigrateRequired())
    val needsSetupLiveData = MutableLiveData(!SecureSettings.refreshRegionId())
    val isEnabledLiveData = MutableLiveData<Boolean>(
        SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty()
    )

    /** Refreshes the session for the startup; isReadyLiveData is true while it runs. */
    fun loadStartupData() {
        // Passes the launched coroutine's scope to run, and that scope ends with the model's
        // viewModelScope.
        viewModelScope.launch { SplashSessionCheck(this@SplashFragmentViewModel).run(this) }
    }

    /** Runs the login migration check; errors go to startupState. */
    fun checkAppMigration() {
        viewModelScope.launch { SplashMigrationCheck(this@SplashFragmentViewModel).run(this) }
    }

    companion object {
        /**
         * This function sits in the companion but reads the private regionsHelper of the model
         * passed in, which a companion may do.
         */
        @JvmStatic
        suspend fun loadRegions(model: SplashFragmentViewModel): List<RegionItem> {
            try {
                val response = model.regionsHelper.fetcher.fetchRegions()
                // Status 0 with null data gives an empty list. A non-zero status is thrown as
                // ApiException and reaches the catches below.
                if (response.status == 0) {
                    return (response.data as RegionsListResponseData?)?.regions ?: emptyList()
                } else {
                    throw ApiException(response.status)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled caller stops instead of getting an empty
                // list, and any other exception becomes an empty list.
                throw e
            } catch (e: Exception) {
                return emptyList()
            }
        }
    }

}
