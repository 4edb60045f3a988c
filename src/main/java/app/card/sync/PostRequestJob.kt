/*
 * Calls addCard on the owner's favorite-cards helper with the login, code and message, and throws
 * an ApiException carrying the status whenever that status is nonzero.
 */
package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.api.ApiException

internal class PostRequestJob(private val owner: FavoriteCardsHolder, private val login: String, private val code: Int?, private val message: String?) {
    suspend fun invoke() {
        val rr = (owner.favoriteCardsHelper as FavoriteCardsRepository)
            .addCard(login, code, message)
        if (rr.status != 0) {
            val status = rr.status
            throw ApiException(status)
        }
    }
}
