package app.ui

import app.card.sync.EmailNewsUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel

class NotificationsRefreshJob(
    private val model: NotificationsFragmentViewModel,
    private val forceRefresh: Boolean,
) { // NOTIFICATIONS

    /**
     * Runs the update on the IO dispatcher. Any Exception, including cancellation, is swallowed,
     * so the caller never sees a failure.
     */
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                EmailNewsUpdate(
                    model.cityExport.repository,
                    forceRefresh
                ).run()
            }
        } catch (e: Exception) {
        }
    }
}
