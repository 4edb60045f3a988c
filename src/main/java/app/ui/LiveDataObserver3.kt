package app.ui

import androidx.lifecycle.Observer
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem

/**
 * Observer of the attach-card view model's LiveData in [CardReadFragment]; [kind] is the source:
 * 0 reading phase, 1 card state, 2 success, 3 cards, 4 error, 5 message, 6 loading.
 */
class LiveDataObserver3(private val fragment: CardReadFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        try {
            when (kind) {
                // The phase selects the titles shown by the state runnables (-22: external cryptography).
                0 -> if (value is Int) fragment.lastStatus = value
                1 -> if (value is Int) fragment.setState(value)
                // A finished attach opens the balance of the read card.
                2 -> if (value != null && value != false) {
                    (fragment.requireParentFragment() as TransportCardFragment).goToBalance(false)
                }
                // The account's favourite cards give the read card its name and colour.
                3 -> if (value is List<*>) {
                    fragment.sharedCardInfoViewModel.updateFavoriteInfo(value.filterIsInstance<FavoriteCardItem>())
                }
                4 -> if (value == true) fragment.setState(fragment.stateError)
                5 -> if (value is String && value.isNotEmpty()) fragment.subtitleView.text = value
                // While the card is being read the screen shows the detected state.
                else -> if (value == true) fragment.setState(fragment.stateRead)
            }
        } catch (e: Exception) {
        }
    }
}
