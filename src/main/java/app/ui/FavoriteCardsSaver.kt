package app.ui

import app.card.sync.SaveFavoriteListCoroutine
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class FavoriteCardsSaver(
    private val viewModel: FavoriteCardsViewModel,
    private val list: List<String>,
) {
    suspend fun CoroutineScope.save() {
        try {
            val worker = viewModel.cityExport.favoriteWorker
            val arrayList = list
            // The save runs on IO. A failure is shown as a one-shot error event, so the user learns
            // that nothing was saved.
            withContext(Dispatchers.IO) {
                SaveFavoriteListCoroutine(worker, arrayList).invoke()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.cards.value = CardActionEvent(e)
            viewModel.cards.value = null
        }
    }
}
