package app.main

import android.content.Context
import app.analytics2.SecureSettings
import app.core.AppHelper
import ru.cyvezo.transport.activity.SplashFragmentViewModel

internal class SplashMigrationCoroutine(private val viewModel: SplashFragmentViewModel) {

    suspend operator fun invoke() {
        val migrationHelper = viewModel.migrationHelper
        if (viewModel.migrationRequiredLiveData.d() == true) {
            try {
                val regions = viewModel.loadRegions()
                migrationHelper.internalMigration(regions)
                viewModel.isEnabledLiveData.k(SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty())
            } catch (e: Exception) {
            }
        }
        SecureSettings.loadRegionalSettings()
        val regionRefreshed = SecureSettings.refreshRegionId()
        if (regionRefreshed || hasStoredCardId()) {
            viewModel.needsSetupLiveData.k(false)
        } else {
            migrationHelper.cancelMigration()
            viewModel.migrationRequiredLiveData.k(false)
            viewModel.needsSetupLiveData.k(true)
        }
    }

    // A saved card id also means no setup is needed
    private fun hasStoredCardId(): Boolean {
        return try {
            AppHelper.getAppContext()
                .getSharedPreferences("siticard_settings", Context.MODE_PRIVATE)
                .getLong("id", 0L) > 0L
        } catch (e: Exception) {
            false
        }
    }
}
