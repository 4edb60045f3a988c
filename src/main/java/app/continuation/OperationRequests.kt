package app.continuation

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.operation.OperationResponseData
import ru.cyvezo.transport.api.models.operation.OperationsListResponseData

/** One operation of the user by id. */
interface OperationRequest {
    suspend fun getOperation2(operationId: Int): ApiResponse<OperationResponseData>
}

/** A page of the user's operations, optionally filtered by a search text. */
interface OperationsListRequest {
    suspend fun getOperationsList(offset: Int, limit: Int, searchQuery: String?): ApiResponse<OperationsListResponseData>
}
