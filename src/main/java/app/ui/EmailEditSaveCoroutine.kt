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
            viewModel.isLoading.k(true)
            val emailFetcher = viewModel.profileHelper.emailFetcher
            // The update runs on Dispatchers.IO; loading clears only after it returns.
            withContext(Dispatchers.IO, UpdateEmailLambda(emailFetcher))
            viewModel.isLoading.k(false)
            viewModel.isSaved.k(true)
        } catch (e: java.lang.Exception) {
            // Cancellation arrives as an Exception too; once the scope is inactive, no loading
            // change or error is posted.
            if (scope.isActive) {
                viewModel.isLoading.k(false)
                viewModel.errorEvent.k(CardActionEvent(e, true))
            }
        }
    }
}
