/*
 * Reads the email-news value on the IO dispatcher, stores it in secure settings, then publishes
 * AppState.activated to the view model. On any exception it stores 1 and still publishes
 * activation.
 */
package app.ui

import app.analytics2.AppState
import app.card.sync.fetchEmailNews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.ProfileViewModel

class ProfileLoadSuspendLambda(
    val viewModel: ProfileViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val profileHelperHolder = viewModel.cityExport.profileWorker
            val emailNews = withContext(Dispatchers.IO) {
                fetchEmailNews(profileHelperHolder)
            }
            AppState.secureSettings.setPrfEmailNews(emailNews)
            viewModel.isActivated.setValue(AppState.activated)
        } catch (e: Exception) {
            // On failure activation is still published, so observers get a value either way.
            AppState.secureSettings.setPrfEmailNews(1)
            viewModel.isActivated.setValue(AppState.activated)
        }
    }
}
