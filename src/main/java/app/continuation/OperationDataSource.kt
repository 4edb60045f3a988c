/*
 * Fetches one operation for the current platform, sending a hash of the platform id and operation
 * id with the request, and turns the reply into an ApiResponse. A failed HTTP call yields its HTTP
 * code as the status, and a non-zero body status is passed through as is. Only a zero status leads
 * to Base64-decoding the payload, decrypting it with the secondary key and parsing the UTF-8 JSON
 * into an OperationItem; any exception in that step gives status -1.
 */
package app.continuation

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.api.models.operation.OperationResponseData

class OperationDataSource(
    private val apiService: ApiService
) : OperationRequest {
    override suspend fun getOperation2(operationId: Int): ApiResponse<OperationResponseData> {
        // The checksum covers only the concatenated platform id and operation id, for example
        // platform 7 with operation 42 hashes the string "742".
        val dataChecksum =
            AppUtils.hash(
                StringBuilder("")
                    .append(AppState.platformId).append(operationId)
                    .toString()
            )

        val response = apiService.getOperation(
            AppState.platformId,
            operationId,
            AppUtils.language!!,
            dataChecksum
        )
        if (!response.isSuccessful) return ApiResponse.result(status = response.code())
        val body = response.body()!!

        if (body.status != 0) return ApiResponse.result(status = body.status)

        return try {
            val gson = Gson()
            val decoded = AppUtils.secureSettings.decryptWithSecondaryKey(
                Base64Util.decode(
                    body.operation!!
                )
            )
            val item =
                gson.fromJson<OperationItem>(String(decoded, Charsets.UTF_8), OperationItem::class.java)
            ApiResponse.result(
                status = body.status,
                data = OperationResponseData(
                    item
                )
            )
        } catch (exception: Exception) {
            ApiResponse.result(status = -1)
        }
    }
}
