/*
 * Loads card options and states for one sector and publishes them, with derived per-card operation
 * info, to the view model's live data. If anything fails, it posts an error status instead. When
 * sectorType is not 3, the card worker is called directly with the card number. When sectorType is
 * 3, number is used as a mask: keys are generated first, then options and states are built for
 * them on the IO dispatcher. The keys of the states map decide which cards appear in every result.
 * Options are looked up per key and may be missing.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.api.ApiException
import app.events.CardActionEvent
import app.card.sync.CardKeyGenerator
import app.card.sync.CardOptionsBuilder
import app.card.sync.CardStateMapLoader
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.fragment.CardNumberFragmentViewModel

/**
 * number must be non-null on both paths. A null number makes the !! throw, and load reports it as
 * a generic 500 error.
 */
class CardSectorLoader(
    private val viewModel: CardNumberFragmentViewModel,
    private val sectorType: Int,
    private val number: String?,
    private val typeOfPurchase: Int?,
) {

    /**
     * Declared as an extension on CoroutineScope, so isActive below checks the caller's scope.
     */
    suspend fun CoroutineScope.load() {
        var err: Exception? = null
        try {
            // The hint is set back to false only on the failure path below.
            viewModel.hint.postValue(true)
            val cardService = viewModel.cityExport.cardWorker
            var res = HashMap<Int, String>()
            val options: Map<Int, CardOptions?>
            val states: Map<Int, CardState>

            if (sectorType != 3) {
                val sectorTypes = typeOfPurchase
                val sectorNumber = sectorType
                val cardNumber = number!!
                options = cardService.writeSectors(sectorNumber, sectorTypes, cardNumber)
                states = cardService.writeSectorValues(sectorNumber, sectorTypes, cardNumber)
                // Every state key maps to the same card number; for example, states with keys 1
                // and 2 give res {1: number, 2: number}.
                for (key in states.keys) {
                    res[key] = cardNumber
                }
            } else {
                val type = typeOfPurchase
                val mask = number!!
                // The generated key map replaces res, and its keys feed both the options builder
                // and the state loader.
                res = withContext(Dispatchers.IO) {
                    CardKeyGenerator(cardService, mask).invoke(this)
                }
                options = withContext(Dispatchers.IO) {
                    CardOptionsBuilder(res, cardService, sectorType, type).build(this)
                }
                states = withContext(Dispatchers.IO) {
                    CardStateMapLoader(res, cardService, sectorType, type).load(this)
                }
            }
            viewModel.cardMasks.postValue(res)
            val mapStates = HashMap<Int, CardCheckResult>()
            // A key with a state but no options still gets an entry; for example, states {1, 2}
            // with options {1} leave entry 2 with null options.
            for ((key, state) in states) {
                mapStates[key] = CardCheckResult(state, options[key])
            }
            val operations = HashMap<Int, SectorOperationInfo>()
            for ((key, cardCheckResult) in mapStates) {
                // Only cards with an active operation or pending sync get an entry
                if (cardCheckResult.options?.activeOperation == null && cardCheckResult.options?.sync != 1) {
                    continue
                }
                // When only sync is 1, all operation fields are null and the status comes out as
                // 18.
                operations[key] = SectorOperationInfo(
                    statusOf(cardCheckResult),
                    cardCheckResult.options?.activeOperation?.id,
                    cardCheckResult.options?.activeOperation?.type,
                    cardCheckResult.options?.activeOperation?.mode,
                    cardCheckResult.options?.activeOperation?.format
                )
            }
            // Payment methods load only when type 1 is on and type 0 is off. A failed load
            // publishes an empty list rather than aborting the whole load.
            if (FeatureFlags.isCardPurchaseType1() && !FeatureFlags.isCardPurchaseType0()) {
                val paymentMethods = try {
                    viewModel.cityExport.paymethodsWorker.loadPaymethods()
                } catch (e: Exception) {
                    emptyList()
                }
                viewModel.cardsLive.postValue(paymentMethods)
            }
            viewModel.addResult.postValue(operations)
            viewModel.numberText.postValue(mapStates)
        } catch (e: Exception) {
            err = e
        }
        // Returns here on success.
        if (err == null) return
        viewModel.hint.postValue(false)
        val statusError = viewModel.status
        // A cancellation thrown inside the try is caught too, but with the scope inactive nothing
        // is posted.
        if (err is ApiException) {
            if (isActive) {
                ErrorLogger.postError(err, statusError)
            }
        } else {
            if (isActive) {
                // Any non-API failure, including the null-number case, is reported as an
                // ApiException with code 500.
                statusError.postValue(CardActionEvent(ApiException(500)))
            }
        }
    }

    // 18 marks a card waiting for sync; 2 and 3 are taken from the active operation, 17 otherwise
    private fun statusOf(cardCheckResult: CardCheckResult): Int {
        // Sync 1 wins over any operation. With options present, operation status 2 gives 2, status
        // 3 gives 3, and status 5 or no operation gives 17. Null options give 17.
        var status = if (cardCheckResult.options?.sync == 1) {
            18
        } else if (cardCheckResult.options != null) {
            val operation = cardCheckResult.options?.activeOperation
            if (operation != null && operation.status == 2) {
                operation.status
            } else {
                val op = cardCheckResult.options?.activeOperation
                if (op != null && op.status == 3) op.status else 17
            }
        } else {
            17
        }
        return status
    }
}
