/*
 * Decides whether the home screen shows its waiting-operation notice for one card, then posts the
 * notice text and a flag to HomeFragmentViewModel. sync picks its source through
 * FeatureFlags.isCardMode0Supported. One source is the card options from cardWorker.writeSectors,
 * where any option with sync == 1 sets the flag. The other is an operation fetched on the IO
 * dispatcher for a parentId. Failed flag or format lookups return without posting; a failed
 * writeSectors falls back to an empty map and a failed fetch to true.
 */
package app.ui

import android.content.Context
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.card.sync.OperationFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.fragment.HomeFragmentViewModel

class CardSyncNotifier(
    private val viewModel: HomeFragmentViewModel,
    private val cardNumber: String,
    private val parentId: Int?,
    private val context: Context
) {

    suspend fun sync() {
        val isCardMode0Supported = try {
            FeatureFlags.isCardMode0Supported()
        } catch (e: Exception) {
            return
        }
        if (isCardMode0Supported) {
            val cardOptions = try {
                viewModel.cityExport.cardWorker.writeSectors(0, null, cardNumber) as HashMap<*, CardOptions>?
            } catch (e: Exception) {
                HashMap<Any, CardOptions>()
            }
            val syncedOptions = try {
                cardOptions!!.filterValues { it.sync == 1 }
            } catch (e: Exception) {
                return
            }

            showWaitingOperatinNotification(cardNumber, parentId, syncedOptions.isNotEmpty())
        } else {
            // Without a parentId no fetch is made and the flag is simply true.
            val sync = if (parentId == null) {
                true
            } else {
                try {
                    val response = withContext(Dispatchers.IO) {
                        OperationFetcher(viewModel.cityExport.operationsWorker, parentId).fetch()
                    }
                    val operationItem = response as OperationItem
                    // Status 200 alone sets the flag; status 1 counts only when mode or format is
                    // 1. For example, mode 0, format 1, status 1 gives true, while mode 0, format
                    // 0, status 1 gives false.
                    operationItem.status == 200 || (operationItem.mode == 1 || operationItem.format == 1) && operationItem.status == 1
                } catch (e: Exception) {
                    // a failed lookup still shows the notification
                    true
                }
            }

            showWaitingOperatinNotification(cardNumber, parentId, sync)
        }
    }

    private suspend fun showWaitingOperatinNotification(cardNumber: String, parentId: Int?, isSyncSuccessful: Boolean) {
        val text = try {
            // The correction title formats parentId and the abbreviated card number; the plain
            // title formats only the abbreviated number.
            if (parentId != null) {
                String.format(
                    context.getString(R.string.home_card_correction_title),
                    parentId,
                    SecureSettings.abbreviateText(cardNumber, false)
                )
            } else {
                String.format(
                    context.getString(R.string.home_card_info_title),
                    SecureSettings.abbreviateText(cardNumber, false)
                )
            }
        } catch (e: Exception) {
            return
        }

        try {
            // The text goes to cityName before the flag goes to isLoading.
            viewModel.cityName.setValue(text)
            Logger2.log(
                AppUtils,
                "Intent EXTRAS",
                "showWaitingOperatinNotification HOME SHOW = $isSyncSuccessful"
            )
            viewModel.isLoading.setValue(isSyncSuccessful)
        } catch (e: Exception) {
            return
        }
    }
}
