package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import app.ui.loadFavoriteCards
import app.ui.LoadFavoriteCardsJob

class FavoriteCardsViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val cards = MutableLiveData<Any?>()
    val cardMessage = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)

    /**
     * Starts a new job in viewModelScope for this number; repeated calls run side by side and none
     * cancels another.
     */
    fun addCard(number: String) {
        this@FavoriteCardsViewModel.viewModelScope.launch(block = LoadFavoriteCardsJob(this@FavoriteCardsViewModel, number))
    }

    /**
     * Each call launches its own job, so quick toggles can leave several loads running at once.
     */
    fun setFavoritesOnly(onlyFavorites: Boolean) {
        this@FavoriteCardsViewModel.viewModelScope.launch {
            loadFavoriteCards(this@FavoriteCardsViewModel, onlyFavorites, this)
        }
    }

    /** The favourite cards list; the loader publishes it on [cardMessage] (errors go to [cards]). */
    @Suppress("UNCHECKED_CAST")
    val favoriteCards get() = cardMessage as MutableLiveData<List<FavoriteCardItem>?>
}
