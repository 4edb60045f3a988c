/*
 * Edits one favorite card's type and code through the repository, and throws any nonzero status as
 * ApiException.
 */
package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.api.ApiException

class CardUpdateCoroutine(private val holder: FavoriteCardsHolder, private val cardNumber: String, private val cardType: Int?, private val cardCode: String) {
    suspend operator fun invoke() {
        // The holder's source must be a FavoriteCardsRepository, or the cast throws
        // ClassCastException.
        val response = (holder.favoriteCardsHelper as FavoriteCardsRepository)
                .editCard(cardNumber, cardType, cardCode)
        if (response.status != 0) {
            throw ApiException(response.status)
        }
    }
}
