/*
 * Loads the favorite card list from the repository, rejects unexpected statuses, and treats absent
 * data as an empty list.
 */
package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.analytics2.Logger2
import app.analytics2.Logger2Impl
import app.api.ApiException
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponseData

class FavoriteCardsCoroutine (private val holder: FavoriteCardsHolder) {
    suspend operator fun invoke(): List<FavoriteCardItem> {

        val response = (holder.favoriteCardsHelper as FavoriteCardsRepository).loadCards()
        // Status 7 is accepted like 0; any other status is logged and then thrown as ApiException.
        if (response.status != 0 && response.status != 7) {
            Logger2Impl.log(Logger2.impl, "updateFavoriteCardsList", "response status " + response.status)

            throw ApiException(response.status)
        }
        // Null data yields an empty list, not an error.
        return (response.data as FavoriteCardsListResponseData?)?.favoriteCards ?: emptyList()

    }
}
