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
import app.ui.addFavoriteCard
import androidx.lifecycle.LiveData
import app.events.CardActionEvent

class FavoriteCardsViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    /** One-shot error events of the loads and changes: set to the event, then straight back to null. */
    val cards = MutableLiveData<CardActionEvent?>()
    val cardMessage = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean>(false)

    /** Whether the favourites list is in edit mode. */
    val editMode = MutableLiveData<Boolean>(false)

    fun setEditMode(enabled: Boolean) {
        editMode.value = enabled
    }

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

    /** Adds the card with this number to the favourites, then reloads the list. */
    fun addFavorite(number: String) {
        viewModelScope.launch { addFavoriteCard(this@FavoriteCardsViewModel, FavoriteCardItem(number)) }
    }

    /** Removes the card with this number from the favourites (the job behind [addCard]), then reloads. */
    fun removeFavorite(number: String) = addCard(number)

    /** The favourites list as last loaded; observers redraw the card's favourite state from it. */
    val cardInfo: LiveData<List<FavoriteCardItem>?> get() = favoriteCards

    /** The favourite cards list; the loader publishes it on [cardMessage] (errors go to [cards]). */
    @Suppress("UNCHECKED_CAST")
    val favoriteCards get() = cardMessage as MutableLiveData<List<FavoriteCardItem>?>
}
