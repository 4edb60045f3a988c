/*
 * Fetches the card for the view model's created operation on the IO dispatcher and publishes it to
 * cardLiveData, or publishes null if any step fails.
 */
package app.main

import app.card.sync.OperationFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.activity.SharedCardInfoViewModel

class CardCreatedLoader(
    private val viewModel: SharedCardInfoViewModel
) {

    suspend fun load() {
        try {
            val worker = viewModel.cityExport.operationsWorker
            // A null createdOperation makes checkNotNull throw, so the catch below publishes null.
            val id = checkNotNull(viewModel.createdOperation).id
            viewModel.cardLiveData.setValue(
                withContext(Dispatchers.IO) {
                    OperationFetcher(worker, id).fetch()
                }
            )
        } catch (e: Exception) {
            viewModel.cardLiveData.setValue(null)
        }
    }
}
