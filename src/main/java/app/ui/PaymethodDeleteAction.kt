/*
 * Deletes one payment method by marking the view model as loading, then running CardStatusRequest
 * with the item's type and id on the IO dispatcher. After that it launches a list reload in the
 * view model's scope.
 */
package app.ui

import app.card.sync.CardStatusRequest
import app.errors.ErrorLogger
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel

class PaymethodDeleteAction(
    private val viewModel: PaymethodListFragmentViewModel,
    private val item: PaymethodItem
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            viewModel.isLoading.value = true
            val loader = viewModel.cityExport.paymethodsWorker
            val type = item.type
            // A null id throws here, and the catch then clears loading and posts the error.
            val id = item.id!!
            withContext(Dispatchers.IO) {
                CardStatusRequest(loader, type, id)()
            }
            // The reload runs in viewModelScope rather than the caller's scope, so cancelling the
            // caller does not stop it.
            viewModel.viewModelScope.launch {
                PaymethodListLoadCoroutine(viewModel, false).load(this)
            }
        } catch (e: Exception) {
            // A cancelled scope also lands here, and then isLoading stays unchanged and nothing is
            // posted.
            if (scope.coroutineContext.isActive) {
                viewModel.isLoading.value = false
                ErrorLogger.postError(e, viewModel.cards)
            }
        }
    }
}
