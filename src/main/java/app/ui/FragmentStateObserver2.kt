/*
 * Handles LiveData updates for the NFC card fragment by caseId, and each case casts the value to
 * its own type. The cases feed the shared card-info view model, forward card actions and balance
 * navigation to the parent TransportCardFragment, or record and apply integer status values.
 */
package app.ui

import androidx.lifecycle.Observer
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.card.sync.SyncCallbacks
import app.events.CardActionEvent
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class FragmentStateObserver2(
    private val owner: NfcCardFragment2,
    private val caseId: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (caseId) {
            0 -> {
                // A value of another type throws ClassCastException, while null is accepted and
                // stored as the callbacks.
                val card = value as SyncCallbacks?
                owner.sharedCardInfoViewModel.select()
                val model = owner.sharedCardInfoViewModel
                model.syncCallbacks = card
                model.state = model.initialState
            }

            1 -> {
                val action = value as CardActionEvent
                (owner.requireParentFragment() as TransportCardFragment).onCardAction(
                    action.payload
                )
            }

            2 -> {
                val map = value as HashMap<Any?, Any?>?
                if (map != null && map.isNotEmpty()) {
                    owner.sharedCardInfoViewModel.operationsMap = map
                }
            }

            3 -> {
                // hasOperations is false for a null or empty list; a list of two items, for
                // example, gives true.
                val list = value as List<*>?
                owner.sharedCardInfoViewModel.hasOperations =
                    !(list == null || list.isEmpty())
            }

            4 -> {
                // Only a non-empty result runs this step: the favorites-only filter is turned off,
                // the card info is combined with the current favorites (an empty list when there
                // are none), and the parent then goes to the balance screen.
                val cardInfo = value as HashMap<String, CardCheckResult>?
                if (cardInfo != null && cardInfo.isNotEmpty()) {
                    (owner.favoriteCardsViewModel as FavoriteCardsViewModel).setFavoritesOnly(
                        false
                    )
                    owner.sharedCardInfoViewModel.setCardInfo(
                        cardInfo,
                        (owner.favoriteCardsViewModel as FavoriteCardsViewModel).cardMessage.getValue() as List<FavoriteCardItem>?
                            ?: emptyList()
                    )
                    Logger2.log(
                        AppUtils.INSTANCE,
                        "NFC_CARD",
                        "GO TO BALANCE"
                    )
                    (owner.requireParentFragment() as TransportCardFragment).goToBalance(
                        false
                    )
                }
            }

            5 -> {
                // Null statuses are ignored; case 5 only records the status in lastStatus, while
                // the default case applies it through setState.
                val status = value as Int?
                if (status != null) {
                    owner.lastStatus = status
                }
            }

            else -> {
                val status = value as Int?
                if (status != null) {
                    owner.setState(status)
                }
            }
        }
    }

}
