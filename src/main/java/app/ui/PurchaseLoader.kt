/*
 * Loads payment methods for the purchase screen between setting isProcessing to true and back to
 * false; if the feature flag is off or loading throws, an empty list is published instead.
 */
package app.ui

import app.analytics2.FeatureFlags
import ru.cyvezo.transport.fragment.PurchaseFragmentViewModel
import kotlinx.coroutines.CoroutineScope

class PurchaseLoader(
    private val model: PurchaseFragmentViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(params: CoroutineScope) {
        model.isProcessing.setValue(true)
        var items: List<*> =
            emptyList<Any?>()
        try {
            if (FeatureFlags.isCardPurchaseType1) {
                items = model.cityExport.paymethodsWorker.loadPaymethods() as List<*>
            }
        } catch (ignored: Exception) {
        }
        // Set on every run, even after a failure, so observers receive a list before isProcessing
        // goes false.
        model.purchaseResult.setValue(items)
        model.isProcessing.setValue(false)
    }

}
