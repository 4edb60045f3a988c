/*
 * Decides whether a card sync or registration succeeded, then puts a message and the outcome on
 * the view model. The check depends on a feature flag and on whether a card id is given. With the
 * flag on, sector-write results are checked. With only a card id, an operation status is fetched
 * on the IO dispatcher. Otherwise the outcome is plain success. Any exception is swallowed.
 */
package app.ui

import android.content.Context
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.fragment.CardNfcFragmentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CardSyncTask(
    private val viewModel: CardNfcFragmentViewModel,
    private val cardNumber: String,
    private val cardId: Int?,
    private val context: Context
) {
    suspend fun run() {
        var isSuccess = false
        try {
            if (FeatureFlags.isCardMode0Supported()) {
                val cards: Map<*, CardOptions> = try {
                    // A failed write counts the same as an empty result map, so it ends as failure
                    // rather than throwing.
                    viewModel.cityExport.cardWorker.writeSectors(0, null, cardNumber)
                } catch (e: Exception) {
                    hashMapOf<Any?, CardOptions>()
                }
                // For example, one entry with sync 0 and one with sync 1 leaves one match, so the
                // outcome is success.
                val filtered = cards.filterValues { it.sync == 1 }
                if (filtered.isNotEmpty()) {
                    isSuccess = true
                }
            } else if (cardId != null) {
                // An operation whose status can't be fetched still counts as a success
                isSuccess = true
                try {
                    val operation = withContext(Dispatchers.IO) {
                        viewModel.cityExport.operationsWorker.operationId(cardId)
                    }
                    // Status 200 succeeds on its own. Status 1 succeeds only with mode 1 or format
                    // 1. Status 1 with mode 0 and format 0 fails.
                    isSuccess = operation.status == 200 || ((operation.mode == 1 || operation.format == 1) && operation.status == 1)
                } catch (e: Exception) {
                }
            } else {
                isSuccess = true
            }

            // The message template depends only on whether a card id is present, not on the
            // outcome.
            val formatted = if (cardId != null) {
                context.getString(R.string.card_register_fail).format(cardId, SecureSettings.abbreviate(cardNumber, false))
            } else {
                context.getString(R.string.card_no_block_fail).format(SecureSettings.abbreviate(cardNumber, false))
            }
            // The message is set before success, so it is already in place when success changes.
            viewModel.message.value = formatted
            viewModel.success.value = isSuccess
        } catch (e: Exception) {
        }
    }
}
