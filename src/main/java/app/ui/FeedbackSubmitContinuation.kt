/*
 * Loads feedback subjects in a coroutine. isSending is true while FeedbackSubjectsCoroutine runs
 * on Dispatchers.IO with the feedbackWorker token, and the result is posted to subjects. On an
 * exception in an active scope, isSending is cleared and the error goes to topics as a
 * CardActionEvent. A cancelled scope returns without touching state.
 */
package app.ui

import app.card.sync.FeedbackSubjectsCoroutine
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel

class FeedbackSubmitContinuation(val viewModel: FeedbackFragmentViewModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.isSending.value = true
            val token = viewModel.cityExport.feedbackWorker
            val value = withContext(Dispatchers.IO) { FeedbackSubjectsCoroutine(token)() }
            viewModel.subjects.value = value
            viewModel.isSending.value = false
        } catch (e: Exception) {
            if (!scope.coroutineContext.isActive) {
                return
            }
            viewModel.isSending.value = false
            viewModel.topics.value = CardActionEvent(e, true)
        }
    }
}
