package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.FavoriteCardsLoadCoroutine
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
        CoroutineLauncher.launch(
            this@FavoriteCardsViewModel.viewModelScope,
            null,
            null,
            LoadFavoriteCardsJob(this@FavoriteCardsViewModel, number, null),
            3
        )
    }

    /**
     * Each call launches its own job, so quick toggles can leave several loads running at once.
     */
    fun setFavoritesOnly(onlyFavorites: Boolean) {
        CoroutineLauncher.launch(
            this@FavoriteCardsViewModel.viewModelScope,
            null, null, FavoriteCardsLoadCoroutine(this@FavoriteCardsViewModel, onlyFavorites, null), 3
        )
    }
}
