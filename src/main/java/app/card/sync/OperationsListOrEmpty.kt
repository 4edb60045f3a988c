/*
 * Fetches one page of a card's operations filtered by type. Status 0 or 7 gives the list, or an
 * empty one if it is absent; any other status returns null instead of throwing.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.operation.OperationItem

class OperationsListOrEmpty(
    private val service: OperationsHolder,
    private val cardId: Int,
    private val page: Int,
    private val operationType: String?,
) {
    suspend fun fetch(): List<OperationItem>? {
        val response = service.operations.getOperationsFiltered(cardId, page, operationType)
        return if (response.status == 0 || response.status == 7) {
            response.data?.operations ?: emptyList()
        } else null
    }
}
