package app.ui

import a.CoroutineLauncher
import app.analytics2.FeatureFlags
import app.card.sync.FavoriteCardsCoroutine
import app.events.CardActionEvent
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Loads favorite cards into FavoriteCardsViewModel. It marks loading, clears cards, and fetches
 * the list with FavoriteCardsCoroutine on the IO dispatcher (an empty list when the feature flag
 * is off). It then publishes the list to cardMessage and ends loading. On any failure, including a
 * non-list result, and only while dp is still active, it ends loading and emits a CardActionEvent
 * through cards, then resets cards to null.
 */
suspend fun loadFavoriteCards(vm: FavoriteCardsViewModel, hasFavoriteHistory: Boolean, dp: CoroutineScope) {
    try {
        vm.apply {
            isLoading.setValue(true)
            cards.setValue(null)
            val arr =
                if (!FeatureFlags.isFavoriteListEnabled())
                    emptyList<Any>()
            else {
                val holder = vm.cityExport.favoriteWorker
                val fav = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    FavoriteCardsCoroutine(holder)()
                } as List<*>
                fav
            }
            cardMessage.setValue(arr)
            isLoading.setValue(false)
        }
    } catch (e: java.lang.Exception) {
        if (CoroutineLauncher.isActive(dp.coroutineContext)) {
            vm.isLoading.setValue(false)
            val c = vm.cards
            c.setValue(CardActionEvent(e, hasFavoriteHistory))
            c.setValue(null)
        }
    }
}
