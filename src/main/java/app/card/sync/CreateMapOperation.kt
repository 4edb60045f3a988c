package app.card.sync

import app.analytics2.AppUtils
import app.api.ApiException

// Function: createMapOperation
// Summary: Looks up a map operation by id and purchases it if present; otherwise logs and reports failure.
suspend fun createMapOperation(
    mapOperations: MapOperations,
    operationId: Int,
    value1: Int,
    value2: Int,
    value3: Int,
    value4: Int,
    value5: Int,
    value6: String
): Any {
    // Purchase runs only for ids present in the repository; the log records 1 or 0 for the path
    // taken.
    val operation = mapOperations.mapRepository[operationId]
    if (operation != null) {
        AppUtils.log("CreateOperation", "1")
        return mapOperations.purchaseOperation(
            operationId,
            value1,
            value2,
            value3,
            value4,
            value5,
            value6
        )
    }

    AppUtils.log("CreateOperation", "0")
    // Unknown ids fail with code -1.
    throw ApiException(-1)
}
