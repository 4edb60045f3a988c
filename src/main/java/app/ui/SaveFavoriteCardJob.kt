/*
 * Saves a card's number, colour and name through the model's favourite worker on the IO
 * dispatcher, storing a null name as empty. Before that it sets loading and clears cards; on
 * success it calls setFavoritesOnly(false).
 */
package app.ui

import app.card.sync.CardUpdateCoroutine
import app.events.CardActionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import kotlin.coroutines.coroutineContext

suspend fun saveFavoriteCard(model: FavoriteCardsViewModel, item: FavoriteCardItem) {
    try {
        model.isLoading.setValue(true)
        model.cards.setValue(null)

        withContext(Dispatchers.IO) {
            CardUpdateCoroutine(model.cityExport.favoriteWorker, item.number, item.color, item.name ?: "")()
        }
        model.setFavoritesOnly(false)
    } catch (exception: Exception) {
        // Skipped if cancelled; otherwise the error is posted and cleared at once.
        if (coroutineContext.isActive) {
            model.isLoading.setValue(false)
            model.cards.setValue(CardActionEvent(exception))
            model.cards.setValue(null)
        }
    }
}
