package app.ui

import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class FavoriteCardItemHandler(val isFavorite: Boolean, val viewer: CardSheetLauncher) : Function1<FavoriteCardItem, Unit> {
    override fun invoke(favoriteCardItem: FavoriteCardItem) {
        // When isFavorite is true, AddFavoriteCardTask is launched; otherwise SaveFavoriteCardJob.
        // Both launch through viewModelScope on the parent FavoriteCardsViewModel, so the cast fails for
        // any other view model.
        if(isFavorite){
            val viewModel = viewer.parentViewModel as FavoriteCardsViewModel
            CoroutineLauncher.launch(viewModel.viewModelScope, null, null, { addFavoriteCard(viewModel, favoriteCardItem) })
        } else {
            val viewModel = viewer.parentViewModel as FavoriteCardsViewModel
            CoroutineLauncher.launch(viewModel.viewModelScope, null, null, { saveFavoriteCard(viewModel, favoriteCardItem) })
        }
    }
}
