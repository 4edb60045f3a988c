/*
 * Sends a new order for the favorite cards. The given list becomes a JSON array, which is
 * encrypted with the secondary key and Base64-encoded into the body. The signature covers only the
 * client id. The reply maps to the body status on a 2xx and to the HTTP code otherwise.
 */
package favorite

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import org.json.JSONArray
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsOrderRequestBody

class FavoriteOrderImpl: FavoriteCardsOrderRequest {
    @JvmField
    val service: ApiService

    constructor(apiService: ApiService) {
        this.service = apiService
    }

    override suspend fun reorder(orderCards: List<Any?>): ApiResponse<Unit> {
        val clientId = AppState.clientId
        val apiKey = AppUtils.apiKey

        val signature = AppUtils.hashString(clientId.toString())
        // The array keeps the element order of orderCards, and that order is what the server
        // receives.
        val cardsArrayJson = JSONArray(orderCards)

        val cardsEncryptedData = SecureSettings.encryptWithSecondaryKey(
            Base64Util.toUtf8Bytes(cardsArrayJson.toString())
        )

        val requestBody = FavoriteCardsOrderRequestBody(
            list = ByteCodec.toBase64(cardsEncryptedData)
        )

        // Unlike the per-card calls, this signature does not depend on the list, so changing the
        // order leaves it unchanged.
        val result = service.reorderFavoriteCards(clientId, apiKey!!, signature, requestBody)
        return if (result.raw().isSuccessful) {
            val resultBody = result.body()!!
            ApiResponse.result(resultBody.status)
        } else {
            ApiResponse.result(result.raw().code)
        }
    }
}
