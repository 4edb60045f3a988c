/*
 * Reacts to LiveData changes for a card screen fragment, with mode choosing which value it handles
 * and how. Most modes pass the value to the shared card-info view model or to the fragment's own
 * views and state. Modes 0 and 5 also call the parent, which must be a TransportCardFragment. Null
 * or empty maps and lists are ignored in modes 0 and 8, and a null in modes 1 and 2 keeps the
 * current state.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.main.TransportCardFragment
import app.card.sync.SyncCallbacks as TransportCard
import app.events.ErrorEvent
import app.analytics2.AppUtils as AppLog
import app.analytics2.Logger2Impl as Logger
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class FragmentLiveDataObserver(val owner: CallFragment, val mode: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                // A non-empty card-check map is stored together with the current favourite cards,
                // or an empty list if there are none, and then the parent is asked for its second
                // page.
                if (!(value as HashMap<*, *>?).isNullOrEmpty()) {
                    val f = owner
                    f.getSharedCardInfoViewModel().setCardInfo(value as HashMap<String, ru.cyvezo.transport.api.models.card.CardCheckResult>, (f.favoriteCardsViewModel.value as FavoriteCardsViewModel).favoriteCards.value ?: emptyList())
                    Logger.log(AppLog.logger, "NFC_CARD", "GO TO BALANCE")
                    Logger.log(AppLog.logger, "SAK", "GO TO BALANCE")
                    (f.requireParentFragment() as TransportCardFragment).fetchSecondPage(false)
                }
            }
            1 -> {
                val pending = value as Int?
                if (pending != null) owner.pendingState = pending
            }
            2 -> {
                val state = value as Int?
                if (state != null) owner.setState(state)
            }
            3 -> {
                val f = owner
                if (value as Boolean) f.waitingOperationNotificationContainer.setVisibility(View.VISIBLE) else f.waitingOperationNotificationContainer.setVisibility(View.GONE)
            }
            4 -> {
                val f = owner
                f.waitingOperationNotificationText.setText(value as String?)
            }
            5 -> {
                val f = owner
                (f.requireParentFragment() as TransportCardFragment).handleError((value as ErrorEvent).error)
            }
            6 -> {
                val card = value as TransportCard?
                val f = owner
                // The shared model is reset before the new selection, so the selected mode starts
                // from its default.
                f.getSharedCardInfoViewModel().reset()
                val sharedCardInfoViewModel = f.getSharedCardInfoViewModel()
                sharedCardInfoViewModel.selectedCard = card
                sharedCardInfoViewModel.selectedMode = sharedCardInfoViewModel.defaultMode
            }
            7 -> {
                owner.getSharedCardInfoViewModel().updateFavoriteInfo(value as List<ru.cyvezo.transport.api.models.favorite.FavoriteCardItem>? ?: emptyList())
            }
            8 -> {
                val f = owner
                if (!(value as HashMap<*, *>?).isNullOrEmpty()) f.getSharedCardInfoViewModel().operationsMap = value as HashMap<Any?, Any?>
            }
            else -> {
                // Loading is flagged while the observed list has items; a null or empty list
                // clears it.
                val f = owner
                f.getSharedCardInfoViewModel().isLoading = !(value as List<*>?).isNullOrEmpty()
            }
        }
    }
}
