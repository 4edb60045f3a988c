/*
 * Runs a card purchase as a suspending block and reports its progress, the resulting operation and
 * any failure text through the PurchaseFragmentViewModel's LiveData. If a sync listener is
 * present, it buys through that listener as a VirtualCardRepository for the existing cardId.
 * Otherwise it first tries the sync callbacks' batch submission and, if that gives no operation,
 * sends a purchase request on the IO dispatcher. Each path posts isProcessing before it starts and
 * posts isPurchased only after the operation has been posted to price.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.card.sync.cardPurchaseRequest
import app.card.sync.SyncCallbacks
import app.card.sync.SyncListener
import app.card.sync.VirtualCardRepository
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.fragment.PurchaseFragmentViewModel

class CardCreationJob(
    @JvmField val model: PurchaseFragmentViewModel,
    @JvmField val syncListener: SyncListener?,
    @JvmField val cardId: String?,
    @JvmField val productId: Int,
    @JvmField val quantity: Int,
    @JvmField val amount: Int,
    @JvmField val paymethodItem: PaymethodItem?,
    @JvmField val period: Int,
    @JvmField val saveCard: Boolean,
    @JvmField val syncCallbacks: SyncCallbacks?,
    @JvmField val cardType: Int,
    @JvmField val cardName: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val purchaseFragmentViewModel = model
        // The purchase calls take the save choice as an int, so true is sent as 1 and false as 0.
        val saveCardFlag = if (saveCard) 1 else 0
        val paymethod = paymethodItem
        val isProcessing = purchaseFragmentViewModel.isProcessing
        try {
            // postValue can be called from any thread, so this block does not have to run on the
            // main thread.
            isProcessing.postValue(true)
            val listener = syncListener
            val price = purchaseFragmentViewModel.price
            // On each of the three purchase paths, a missing paymethodItem means
            // FeatureFlags.getCardPurchaseFlag() is sent as the payment type and null as the
            // payment id.
            if (listener == null) {
                var operation: CardCreatedOperation? = null
                val callbacks = syncCallbacks
                if (callbacks != null) {
                    operation = callbacks.submitBatch(
                        productId,
                        quantity,
                        amount,
                        if (paymethod != null) paymethod.type else FeatureFlags.getCardPurchaseFlag(),
                        period,
                        saveCardFlag,
                        if (paymethod != null) paymethod.id else null
                    ) as CardCreatedOperation?
                }
                // Reached both when there are no sync callbacks and when submitBatch returned
                // null.
                if (operation == null) {
                    // no batch result: request the purchase on the IO dispatcher
                    val cardRepository = purchaseFragmentViewModel.cityExport.cardWorker
                    operation = withContext(
                        Dispatchers.IO) {
                        // cardName!! throws if no name was passed, and like any exception here it
                        // ends in the catch block. The fifth argument is 3 only when cardType is 3
                        // and is null otherwise.
                        cardPurchaseRequest(
                            cardName!!,
                            productId,
                            cardRepository,
                            cardType,
                            if (cardType == 3) 3 else null,
                            quantity,
                            amount,
                            if (paymethod != null) paymethod.type else FeatureFlags.getCardPurchaseFlag(),
                            period,
                            saveCardFlag,
                            if (paymethod != null) paymethod.id else null
                        )
                    } as CardCreatedOperation?
                }
                price.postValue(operation)
            } else {
                // This path needs a cardId, and the listener must be a VirtualCardRepository;
                // otherwise the null check or the cast throws into the catch block.
                val str = cardId!!
                price.postValue(
                    (listener as VirtualCardRepository).purchase(
                        str,
                        productId,
                        quantity,
                        amount,
                        if (paymethod != null) paymethod.type else FeatureFlags.getCardPurchaseFlag(),
                        period,
                        saveCardFlag,
                        if (paymethod != null) paymethod.id else null
                    )
                )
            }
            // Reached only when no step above threw.
            purchaseFragmentViewModel.isPurchased.postValue(true)
        } catch (e: Exception) {
            // Cancellation arrives as a CancellationException, which is an Exception, so a
            // cancelled job also lands here. Checking isActive stops a cancelled job from clearing
            // the processing flag or posting an error.
            if (coroutineScope.coroutineContext.isActive) {
                isProcessing.postValue(false)
                ErrorLogger.postError(e, purchaseFragmentViewModel.errorText)
            }
        }
    }
}
