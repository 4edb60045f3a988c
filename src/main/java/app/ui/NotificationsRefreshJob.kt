/*
 * Calls emailNewsUpdate on the notifications view model's profile worker on the IO dispatcher,
 * passing 1 when forceRefresh is set and 0 otherwise; any exception is caught and dropped.
 */
package app.ui

import app.card.sync.emailNewsUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel

class NotificationsRefreshJob(
    private val model: NotificationsFragmentViewModel,
    private val forceRefresh: Boolean,
) : suspend (CoroutineScope) -> Unit { // NOTIFICATIONS

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) {
                model.cityExport.profileWorker.emailNewsUpdate(
                    if (forceRefresh) 1 else 0
                )
            }
        } catch (e: Exception) {
        }
    }
}
