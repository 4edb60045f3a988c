/*
 * Removes one card from the favorites through the repository, and throws ApiException with the
 * status unless it is 0.
 */
package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.api.ApiException

class DeleteFavoriteCoroutine(private val holder: FavoriteCardsHolder, private val cardId: String) {
    suspend operator fun invoke() {
        val response = (holder.favoriteCardsHelper as FavoriteCardsRepository)
                .removeCard(cardId)
        if (response.status != 0) {
            throw ApiException(response.status)
        }
    }
}
