/*
 * Keeps an hourly background card check scheduled while the user has virtual cards, and tears it
 * down once the list is empty. Scheduling prepares the view model first, then enqueues unique
 * periodic work under the background check name. Without cards it cancels that work and removes
 * four settings keys.
 */
package app.ui

import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.sync.CardWorkNames
import java.util.concurrent.TimeUnit
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager

suspend fun VirtualCardBackgroundCheck(viewModel: VirtualCardViewModel) {
    if (viewModel.cityExport.virtualCipurseCardWorker.getUserCardsList().isNotEmpty()) {
        VirtualCardViewModel.prepareBackgroundCheck()

        // Credentials are only handed to the worker for a logged-in user
        val request =
            if (AppState.session.isLoggedIn()) {
                workDataOf(
                    "magic" to App.getMagicKey(),
                    "pk" to (AppState.pk ?: "")
                )
            } else {
                workDataOf()
            }

        val workRequest =
            PeriodicWorkRequest.Builder(VirtualCardBackgroundUpdateWorkManager::class.java, 1L, TimeUnit.HOURS)
                .addTag(CardWorkNames.backgroundCardsCheckName())
                .setInputData(request)
                .build()

        // KEEP leaves already-enqueued work with this name in place, so repeated calls neither
        // restart the hourly period nor replace its input data.
        WorkManagerImpl.getInstance(App.getAppContext())
            .enqueueUniquePeriodicWork(CardWorkNames.backgroundCardsCheckName(), androidx.work.ExistingPeriodicWorkPolicy.KEEP, workRequest)
    } else {
        // Any exception here is swallowed, so after a failing call the preference keys may be left
        // as they were.
        try {
            val workManager = WorkManager.getInstance(App.getAppContext())
            workManager.cancelUniqueWork(CardWorkNames.backgroundCardsCheckName())

            // Сбрасываем состояние
            AppUtils.removePreference("settings", "virtual-card-last-background-check")
            AppUtils.removePreference("settings", "virtual-card-background-warning-required")
            AppUtils.removePreference("settings", "virtual-card-last-background-warning")
            AppUtils.removePreference("settings", "virtual-card-background-warning-required-counter")
        }
        catch (_: Exception) {

        }
    }
}
