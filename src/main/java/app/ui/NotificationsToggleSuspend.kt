package app.ui

import app.card.sync.EmailNotifyUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel

class NotificationsToggleSuspend(val notificationsFragmentViewModel: NotificationsFragmentViewModel, val enabled: Boolean)
{
    /**
     * The flag is sent as 1 when enabled and 0 otherwise; any exception from the IO-dispatched
     * update is swallowed, so callers never see a failure.
     */
    suspend fun suspend() {
        try {
            withContext(
                Dispatchers.IO,
                EmailNotifyUpdate(
                    notificationsFragmentViewModel.cityExport.profileHelperHolder,
                    if (enabled) 1 else 0
                )
            )
        } catch (e: Exception) {
            // failures of the update are ignored
        }
    }
}
