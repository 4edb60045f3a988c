/*
 * Fetches one operation by id and turns a non-zero status into an ApiException carrying that
 * status.
 */
package app.card.sync

import app.api.ApiException
import ru.cyvezo.transport.api.models.operation.OperationItem

class OperationFetcher(
    private val service: OperationsHolder,
    private val operationId: Int,
) {
    suspend fun fetch(): OperationItem {
        val response = service.operations.getOperation(operationId)
        if (response.status != 0) throw ApiException(response.status)
        // A missing data body makes the !! throw, and that error is rethrown as ApiException(-1).
        return try {
            response.data!!.operation
        } catch (e: Exception) {
            throw ApiException(-1)
        }
    }
}
