package app.cardlist

import android.view.View
import ru.cyvezo.transport.api.models.card.CardListItem

/**
 * Click on a card tile. A tile built from a card list item (a card still to activate) hands that
 * item to the activate callback; any other tile selects the card.
 */
class CardDetailClickListener(
    val adapter: CardDetailsAdapter,
    val item: CardListItem? = null
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (item != null) {
            adapter.onActivateClick?.invoke(item)
        } else {
            adapter.onCardSelected?.invoke(Unit)
        }
    }
}
