/*
 * Loads payment methods through the city worker into selectedCard and sets isLoading to true, then
 * back to false.
 */
package app.ui

import a.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel

internal class PaymethodListLoadCoroutine(
    private val model: PaymethodListFragmentViewModel,
    private val showErrors: Boolean
) {

    suspend fun load(scope: CoroutineScope) {
        try {
            model.isLoading.value = true
            val selectedCard = model.selectedCard
            val paymethods = model.cityExport.paymethodsWorker.loadPaymethods()
            selectedCard.value = paymethods
            model.isLoading.value = false
        } catch (e: Exception) {
            // Errors are published only while the scope is still active. After a cancellation,
            // isLoading and cards are left untouched.
            if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                model.isLoading.value = false
                model.cards.value = CardActionEvent(e, showErrors)
            }
        }
    }
}
