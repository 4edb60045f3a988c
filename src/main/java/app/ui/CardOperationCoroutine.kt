package app.ui

import app.card.sync.isSectorAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.fragment.CardBalanceFragmentViewModel

/**
 * Posts the result of a card balance operation.
 * For operation statuses 10 and 18 the sync writer is run on the IO dispatcher;
 * if it reports success and the operation is neither of type 1 nor has a positive id,
 * null is posted instead of the value.
 */
internal suspend fun cardOperationCoroutine(
    operationInfo: SectorOperationInfo,
    model: CardBalanceFragmentViewModel,
    cardNumber: String,
    balance: Int
) {
    val status = operationInfo.operationStatus
    // Only statuses 10 and 18 run the sync cleanup. Any other status passes the balance straight
    // through.
    val isOperationError = status == 10 || status == 18

    if (isOperationError) {
        val syncWriter = model.cityExport.syncDBWorker
        val hasCleanup = withContext(Dispatchers.IO) {
            syncWriter.isSectorAvailable(cardNumber, balance)
        }

        if (hasCleanup) {
            val operationType = operationInfo.operationType
            // A missing operationId counts as 0. So type 2 with a null id gives null instead of
            // the balance.
            val hasNoBlockingOperations = operationType != 1
                && (operationInfo.operationId ?: 0) <= 0

            if (hasNoBlockingOperations) {
                model.balance.setValue(null)
                return
            }
        }
    }

    model.balance.setValue(balance)
}
