/*
 * Sends the given card list to the repository's reorder call, and throws ApiException unless the
 * status is 0.
 */
package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.api.ApiException

class SaveFavoriteListCoroutine(private val holder: FavoriteCardsHolder, private val cards: List<String>) {
    suspend operator fun invoke() {
        val response = (holder.favoriteCardsHelper as FavoriteCardsRepository)
                .reorderCards(cards)
        if (response.status != 0) {
            throw ApiException(response.status)
        }
    }
}
