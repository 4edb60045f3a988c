/*
 * Runs the favourite-card request for window on Dispatchers.IO. It clears cards and raises
 * isLoading first, then calls setFavoritesOnly(false) once the request returns.
 */
package app.ui

import app.card.sync.FavoriteCardRequest
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class LoadFavoriteCardsJob(
    private val viewModel: FavoriteCardsViewModel,
    private val window: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.isLoading.value = true
            viewModel.cards.value = null
            val title = viewModel.cityExport.favoriteWorker
            withContext(Dispatchers.IO, FavoriteCardRequest(title, window))

            viewModel.setFavoritesOnly(false)
        } catch (id: Exception) {
            // A failure in an active scope clears isLoading and publishes a CardActionEvent in
            // cards, then sets cards back to null straight away.
            if (scope.coroutineContext.isActive) {
                viewModel.isLoading.value = false
                val errorMessage = viewModel.cards
                errorMessage.value = CardActionEvent(id)
                errorMessage.value = null
            }
        }
    }
}
