/*
 * Resolves a card's options from cached operation data and falls back to the card repository's
 * options page when the cache has nothing usable. load() looks up a UID for the card number and an
 * operation id for that UID, and builds the options from the cached operation fields. A missing
 * UID goes straight to the network. An operation id of Int.MIN_VALUE, or any exception while
 * reading the cached fields, clears the cache entry before fetching. Every network result passes
 * through handle(), which checks the status and copies the options.
 */
package app.card.sync

import app.account.flow.CardRepository
import app.analytics2.AppState
import app.api.ApiException
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardActiveOperationItem
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardOptionsResponseData
import ru.cyvezo.transport.cache.ImageCache

class CardOptionsLoader(
    private val cardId: Int,
    private val userId: Int,
    private val repository: CardContext,
    private val sessionId: Int?,
    private val cardNumber: String
) {
    suspend fun load(): CardOptions? {
        val uid = ImageCache.getUIDfromNumber(AppState.cacheId, cardNumber, cardId)
        return if (uid == null || uid.isEmpty()) {
            handle(fetchOptions())
        } else {
            val opId = ImageCache.getOperationID(AppState.cacheId, uid, cardId)
            // Every value except Int.MIN_VALUE passes this test; a negative id such as -5 still
            // passes and is stored as 0 below.
            if (opId > Int.MIN_VALUE) {
                try {
                    val format = ImageCache.getOperationFormat(opId)
                    val mode = ImageCache.getOperationMode(opId)
                    val status = ImageCache.getOperationStatus(opId)
                    val type = ImageCache.getOperationType(opId)
                    val activeOperation = CardActiveOperationItem(
                        if (opId >= 0) opId else 0,
                        format,
                        mode,
                        type,
                        null,
                        status
                    )
                    // The cached path passes 1 in the position that handle() fills from opts.sync,
                    // and passes no available operations.
                    CardOptions(
                        0,
                        1,
                        activeOperation,
                        null,
                        cardId,
                        null,
                        null
                    )
                } catch (_: Exception) {
                    // The cached record is removed before refetching, so a later load does not
                    // read the same failing entry.
                    ImageCache.remove(
                        opId,
                        AppState.cacheId,
                        uid,
                        ImageCache.getCardNumber(opId)
                    )
                    handle(fetchOptions())
                }
            } else {
                ImageCache.removeNumberUID(AppState.cacheId, cardNumber)
                handle(fetchOptions())
            }
        }
    }

    private suspend fun fetchOptions(): ApiResponse<*> {
        // cardHelper must be a CardRepository, or this cast throws.
        val repo = repository.cardHelper as CardRepository
        return repo.getCardOptionsPage(userId, sessionId, cardNumber, cardId)
    }

    private fun handle(response: ApiResponse<*>): CardOptions? {
        // Statuses 0 and 7 are accepted, and 3 throws ApiException(3).
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        // Null data or null options yields null rather than an error.
        val data = response.data as CardOptionsResponseData?
        val opts = data?.options ?: return null
        return CardOptions(
            0,
            opts.sync,
            opts.activeOperation,
            opts.availableOperations,
            cardId,
            null,
            null
        )
    }
}
