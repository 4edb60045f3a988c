/*
 * Resets the app's user data. It sets isDebugEnabled, checks the API status on the IO dispatcher,
 * then removes every virtual card, clears the cached values and secure settings, and sets
 * isBackupEnabled. A failed status check stops the reset before anything is removed.
 */
package app.ui

import a.CoroutineLauncher
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.ApiStatusCheck2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.cyvezo.transport.fragment.SettingsFragmentViewModel

internal class SettingsResetCoroutine(
    viewModel: SettingsFragmentViewModel
) {

    private val viewModel = viewModel

    suspend fun reset(scope: CoroutineScope) {
        viewModel.isDebugEnabled.value = true
        try {
            CoroutineLauncher.withContext(Dispatchers.IO) {
                ApiStatusCheck2(
                    viewModel.cityExport.appsWorker,
                    AppState.getAppId()
                ).check()
            }
        } catch (e: Exception) {
            if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                // The error event is posted and then replaced by null right away, so settingsItems
                // does not keep holding it.
                viewModel.settingsItems.value =
                    CardActionEvent(e)
                viewModel.settingsItems.value = null
            }
            return
        }
        try {
            // The inner try lets the remaining cards be removed when one removal fails. The outer
            // try lets the reset go on if the list itself cannot be fetched.
            viewModel.cityExport.virtualCipurseCardWorker.getUserCardsList().forEach { card ->
                try {
                    viewModel.cityExport.virtualCipurseCardWorker.removeCard(card)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        try {
            AppUtils.cachedFirst = null
            AppUtils.cachedSecond = null
            SecureSettings.clearAllSettings(true)
            // This is reached only when clearing the settings did not throw.
            viewModel.isBackupEnabled.value = true
        } catch (e: Exception) {
        }
    }
}
