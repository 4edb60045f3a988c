/*
 * Fetches one card's field from VirtualCardRepository, and can also be used as a suspend function
 * that takes a CoroutineScope.
 */
package app.card.sync

import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.card.CardFieldResponseData

class CardHelperCoroutine(private val helper: VirtualCardRepository, private val cardId: String) : suspend (CoroutineScope) -> CardFieldResponseData {
    /**
     * A plain call returns null for a missing field rather than failing.
     */
    suspend operator fun invoke(): CardFieldResponseData? {
        return helper.fetchCardField(this.cardId)
    }

    // As an async block a missing field fails the fetch.
    override suspend fun invoke(scope: CoroutineScope): CardFieldResponseData = invoke() ?: throw ApiException(-1)
}
