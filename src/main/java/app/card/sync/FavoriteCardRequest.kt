package app.card.sync

import app.account.flow.FavoriteCardsRepository
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope

/** Removes the favourite card with [number]; a nonzero status is thrown as ApiException. */
class FavoriteCardRequest(
    private val holder: FavoriteCardsHolder,
    private val number: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response = (holder.favoriteCardsHelper as FavoriteCardsRepository).removeCard(number)
        if (response.status != 0) {
            throw ApiException(response.status)
        }
    }
}
