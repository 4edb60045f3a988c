/*
 * Bundles a card's identifier map, number, name and integer mode with a selected operation item
 * and a created operation.
 */
package deeplink

import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardOperationItem

data class DeeplinkOperationData(
    val cardIdentifier: HashMap<*, *>,
    val cardNumber: String,
    val cardName: String,
    val cardMode: Int,
    val selectedOperation: CardOperationItem,
    val createdOperation: CardCreatedOperation
)
