/*
 * Removes a favorite card by its number. The signature hashes the client id followed by the
 * number, for example client 7 and card "1234" give "71234". The body holds only the number,
 * encrypted with the secondary key and Base64-encoded.
 */
package favorite

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardRemoveRequestBody

class FavoriteRemoveImpl: FavoriteCardRemoveRequest {
    @JvmField
    val service: ApiService

    constructor(apiService: ApiService) {
        this.service = apiService
    }

    override suspend fun remove(cardNumber: String): ApiResponse<Unit> {
        val clientId = AppState.clientId
        val apiKey = AppUtils.apiKey

        // Request signature covers the client id and the card number
        val source = buildString {
            append(clientId)
            append(cardNumber)
        }

        val signature = AppUtils.hashString(source)
        // The number is encrypted as plain UTF-8 text rather than wrapped in a JSON object as add
        // and edit do.
        val encryptedData = SecureSettings.encryptWithSecondaryKey(
            Base64Util.toUtf8Bytes(cardNumber)
        )

        val requestBody = FavoriteCardRemoveRequestBody(
            number = ByteCodec.toBase64(encryptedData)
        )

        val result = service.removeFavoriteCard(clientId, apiKey!!, signature, requestBody)
        // The body status is returned on a 2xx reply and the HTTP code otherwise.
        return if (result.raw().isSuccessful) {
            val resultBody = result.body()!!
            ApiResponse.result(resultBody.status)
        } else {
            ApiResponse.result(result.raw().code)
        }
    }
}
