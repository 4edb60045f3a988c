/*
 * Fetches a page of operations for the current platform and returns the decrypted items as
 * OperationsListResponseData. An empty or null search query requests the full list, and any other
 * query asks for operations filtered by number. As in the single-operation source, a failed HTTP
 * call yields the HTTP code and a non-zero body status is passed through. A zero status leads to
 * Base64-decoding each entry, decrypting it with the secondary key and parsing it as OperationItem
 * JSON, keeping the server's order.
 */
package app.continuation

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.Logger2
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.api.models.operation.OperationsListResponseData

class OperationsListDataSource(private val apiService: ApiService) : OperationsListRequest {
    override suspend fun getOperationsList(
        offset: Int,
        limit: Int,
        searchQuery: String?
    ): ApiResponse<OperationsListResponseData> {
        // Only platform id, offset and limit are hashed, so the search query does not change the
        // checksum; offset 0 and limit 20 append "020" after the platform id.
        val dataChecksum =
            AppUtils.hash(
                StringBuilder("")
                    .append(AppState.platformId)
                    .append(offset)
                    .append(limit)
                    .toString()
            )

        Logger2.log(AppUtils.logger, "OP_LIST", dataChecksum)
        val operationsResponse = if (searchQuery == null || searchQuery.isEmpty()) {
            apiService.getOperations(
                AppState.platformId,
                offset,
                limit,
                AppUtils.language!!,
                dataChecksum
            )
        } else {
            apiService.getOperationsByNumber(
                AppState.platformId,
                searchQuery,
                offset,
                limit,
                AppUtils.language!!,
                dataChecksum
            )
        }

        if (!operationsResponse.isSuccessful) return ApiResponse.result(status = operationsResponse.code())

        val body = operationsResponse.body()!!

        if (body.status != 0) return ApiResponse.result(status = body.status)

        // One entry that fails to decode, decrypt or parse makes the whole page return status -1,
        // so no partial list is ever returned.
        return try {
            val gson = Gson()
            val operationsResponseData = body.list!!.map { item ->
                gson.fromJson<OperationItem>(
                    String(
                        AppUtils.secureSettings.decryptWithSecondaryKey(
                            Base64Util.decode(item)
                        ), Charsets.UTF_8
                    ),
                    OperationItem::class.java
                )
            }
            ApiResponse.result(
                status = body.status,
                data = OperationsListResponseData(
                    operationsResponseData
                )
            )
        } catch (exception: Exception) {
            ApiResponse.result(status = -1)
        }
    }
}
