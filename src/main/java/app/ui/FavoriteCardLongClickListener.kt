/*
 * Opens the favorite sheet for one card on long press, passing its number, name and color with
 * true, and consumes the event.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem

class FavoriteCardLongClickListener(val fragment: CardNumberFragment, val favoriteCard: FavoriteCardItem) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        fragment.pagerAdapter.showFavoriteSheet(fragment.extraItems,favoriteCard.number,favoriteCard.name,favoriteCard.color,true)
        return true
    }
}
