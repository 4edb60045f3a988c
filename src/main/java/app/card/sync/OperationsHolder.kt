package app.card.sync

import app.account.flow.ApiService2

/** The operations worker: the user's card operations behind the session check. */
class OperationsHolder(val operations: ApiService2) {

    /** One operation by id; throws ApiException on a failed call. */
    suspend fun operationId(operationId: Int) = OperationFetcher(this, operationId).fetch()

    /** The operation shown on the operation screen. */
    suspend fun errorCount(operationId: Int) = OperationFetcher(this, operationId).fetch()
}
