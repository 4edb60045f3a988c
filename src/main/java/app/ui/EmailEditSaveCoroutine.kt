/*
 * Saves the edited email on the IO dispatcher, setting isLoading around the work and isSaved on
 * success. On failure it clears isLoading and posts a CardActionEvent error.
 */
package app.ui

import app.email.UpdateEmailLambda
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.EmailEditFragmentViewModel

class EmailEditSaveCoroutine(val viewModel: EmailEditFragmentViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.isLoading.setValue(true)
            val emailFetcher = viewModel.cityExport.profileWorker
            withContext(Dispatchers.IO, UpdateEmailLambda(emailFetcher))
            viewModel.isLoading.setValue(false)
            viewModel.isSaved.setValue(true)
        } catch (e: java.lang.Exception) {
            // Cancellation also arrives here as an exception, and the isActive check stops a
            // cancelled scope from reporting it as an error.
            if (scope.isActive) {
                viewModel.isLoading.setValue(false)
                viewModel.errorEvent.setValue(CardActionEvent(e, true))
            }
        }
    }
}
