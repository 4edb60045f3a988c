package app.ui

import app.card.sync.PostRequestJob
import app.coroutines.CoroutineLauncher
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

internal suspend fun A1.D_2.addFavoriteCard(
    viewModel: FavoriteCardsViewModel,
    item: FavoriteCardItem
) {
    try {
        viewModel.isLoading.k(true)
        viewModel.cards.k(null)
        CoroutineLauncher.withContext(
            A1.Q_2.c,
            PostRequestJob(
                viewModel.cityExport.favoritesRepository,
                item.number,
                item.color,
                item.name
            )
        )
    } catch (ex: Exception) {
        // If the coroutine is no longer active, it returns without touching the view model.
        if (!CoroutineLauncher.isActive(t())) return
        viewModel.isLoading.k(false)
        // The error event is set and then cleared right away, so it is not held as the current
        // value.
        viewModel.cards.k(CardActionEvent(ex))
        viewModel.cards.k(null)
        return
    }
    try {
        // This runs only after the post succeeded.
        viewModel.setFavoritesOnly(false)
    } catch (ex: Exception) {
        if (!CoroutineLauncher.isActive(t())) return
        viewModel.isLoading.k(false)
        viewModel.cards.k(CardActionEvent(ex))
        viewModel.cards.k(null)
    }
}
