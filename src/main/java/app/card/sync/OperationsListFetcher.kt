/*
 * Fetches one page of a card's operations. Status 0 or 7 counts as success, and a missing list
 * then gives an empty list; any other status throws ApiException.
 */
package app.card.sync

import app.api.ApiException
import ru.cyvezo.transport.api.models.operation.OperationItem

class OperationsListFetcher(
    private val service: OperationsHolder,
    private val cardId: Int,
    private val page: Int,
) {
    suspend fun fetch(): List<OperationItem> {
        val response = service.operations.getOperations(cardId, page)
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.operations ?: emptyList()
    }
}
