/*
 * Posts a favorite card on the IO dispatcher, then turns off favorites-only mode in the view
 * model. If either step fails, the error is reported through the cards event.
 */
package app.ui

import app.card.sync.PostRequestJob
import a.CoroutineLauncher
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal suspend fun CoroutineScope.addFavoriteCard(
    viewModel: FavoriteCardsViewModel,
    item: FavoriteCardItem
) {
    try {
        viewModel.isLoading.setValue(true)
        // Cards is cleared before the request, so a failure leaves it null after the error event
        // is sent.
        viewModel.cards.setValue(null)
        CoroutineLauncher.withContext<Unit>(Dispatchers.IO) {
            PostRequestJob(
                viewModel.cityExport.favoriteWorker,
                item.number,
                item.color,
                item.name
            ).invoke()
        }
    } catch (ex: Exception) {
        // If the scope is cancelled, the error is dropped and the UI is not touched.
        if (!CoroutineLauncher.isActive(coroutineContext)) return
        viewModel.isLoading.setValue(false)
        viewModel.cards.setValue(CardActionEvent(ex))
        // The error event is set and then cleared straight away.
        viewModel.cards.setValue(null)
        return
    }
    try {
        viewModel.setFavoritesOnly(false)
    } catch (ex: Exception) {
        if (!CoroutineLauncher.isActive(coroutineContext)) return
        viewModel.isLoading.setValue(false)
        viewModel.cards.setValue(CardActionEvent(ex))
        viewModel.cards.setValue(null)
    }
}
