/*
 * Loads one operation's details into the view model, raising isLoading while the work runs and
 * clearing it on success or on a reported failure.
 */
package app.ui

import app.card.sync.OperationsHolder
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.fragment.OperationFragmentViewModel

internal suspend fun CoroutineScope.loadOperationAsync(
    viewModel: OperationFragmentViewModel,
    operationId: Int,
) {
    // If the scope is no longer active when an exception arrives, nothing is posted and isLoading
    // stays true.
    try {
        viewModel.isLoading.setValue(true)
        val operationsHolder: OperationsHolder = viewModel.cityExport.operationsWorker
        val detail = operationsHolder.errorCount(operationId)
        viewModel.operationDetails.setValue(detail)
        viewModel.isLoading.setValue(false)
    } catch (e: Exception) {
        // report the failure only while the scope has not been cancelled
        if (this.coroutineContext.isActive) {
            viewModel.isLoading.setValue(false)
            viewModel.operations.setValue(
                CardActionEvent(
                    e,
                    true
                )
            )
        }
    }
}
