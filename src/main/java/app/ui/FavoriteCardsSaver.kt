package app.ui

import app.card.sync.SaveFavoriteListCoroutine
import kotlinx.coroutines.CoroutineScope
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
            // The save runs on IO. Any failure is swallowed, so callers get no signal that nothing
            // was saved.
            withContext(Dispatchers.IO) {
                SaveFavoriteListCoroutine(worker, arrayList).invoke()
            }
        } catch (e: Exception) { }
    }
}
