/*
 * Asks the owner's card helper for one card's state on a page and turns a successful answer into a
 * CardState.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.card.CardState

class CardStateFetcher(
    private val sector: Int,
    private val cardNumber: Int,
    private val owner: CardContext,
    private val batchId: Int?,
    private val label: String,
) {
    suspend fun fetch(): CardState? {
        val response = owner.cardHelper.getCardStateByPage(sector, batchId, label, cardNumber)
        // A non-zero status and a missing state both give null, so callers cannot tell them apart.
        return if (response.status == 0 && response.data?.state != null) {
            CardState(
                cardNumber,
                response.data!!.state!!.number,
                response.data!!.state!!.description
            )
        } else null
    }
}
