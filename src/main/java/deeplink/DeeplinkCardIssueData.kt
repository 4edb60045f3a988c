/*
 * Holds a card ID together with a card issue operation.
 */
package deeplink

import ru.cyvezo.transport.api.models.card.CardIssueOperation

data class DeeplinkCardIssueData(
    val cardId: String,
    val createdOperation: CardIssueOperation
)
