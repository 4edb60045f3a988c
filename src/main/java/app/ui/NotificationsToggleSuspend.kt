package app.ui

import app.card.sync.emailNotifyUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel

/**
 * Runs in a coroutine scope and sends the email notification setting to the profile worker on the
 * IO dispatcher, as 1 when enabled and 0 when disabled. Any exception from the update is caught
 * and dropped, so the calling coroutine continues.
 */
class NotificationsToggleSuspend(val notificationsFragmentViewModel: NotificationsFragmentViewModel, val enabled: Boolean) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) {
                notificationsFragmentViewModel.cityExport.profileWorker.emailNotifyUpdate(
                    if (enabled) 1 else 0
                )
            }
        } catch (e: Exception) {
            // failures of the update are ignored
        }
    }
}
