/*
 * Runs the splash migration and decides whether setup is needed. When migration is flagged, it
 * migrates the loaded regions; in every case it then reloads regional settings and refreshes the
 * region id.
 */
package app.main

import android.content.Context
import app.analytics2.SecureSettings
import app.core.AppHelper
import ru.cyvezo.transport.activity.SplashFragmentViewModel

internal class SplashMigrationCoroutine(private val viewModel: SplashFragmentViewModel) {

    suspend operator fun invoke() {
        val migrationHelper = viewModel.migrationHelper
        // A null or false flag skips migration. Migration errors are swallowed and leave
        // isEnabledLiveData unchanged.
        if (viewModel.migrationRequiredLiveData.getValue() == true) {
            try {
                val regions = SplashFragmentViewModel.loadRegions(viewModel).toMutableList()
                migrationHelper.internalMigration(regions)
                viewModel.isEnabledLiveData.setValue(SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty())
            } catch (e: Exception) {
            }
        }
        SecureSettings.loadRegionalSettings()
        val regionRefreshed = SecureSettings.refreshRegionId()
        // Setup is skipped when the region id refreshed or a card id above 0 is stored. Otherwise
        // migration is cancelled and its flag cleared before setup is requested.
        if (regionRefreshed || hasStoredCardId()) {
            viewModel.needsSetupLiveData.setValue(false)
        } else {
            migrationHelper.cancelMigration()
            viewModel.migrationRequiredLiveData.setValue(false)
            viewModel.needsSetupLiveData.setValue(true)
        }
    }

    // A saved card id also means no setup is needed
    private fun hasStoredCardId(): Boolean {
        // Any failure reading the preferences counts as no stored card.
        return try {
            AppHelper.getAppContext()
                .getSharedPreferences("siticard_settings", Context.MODE_PRIVATE)
                .getLong("id", 0L) > 0L
        } catch (e: Exception) {
            false
        }
    }
}
