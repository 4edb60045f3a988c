/*
 * Sends changed fields for an existing favorite card. The signature and encrypted body are built
 * the same way as for adding a card: the client id, number, name and type are concatenated and
 * hashed, and the card JSON is encrypted with the secondary key and then Base64-encoded. Only the
 * service call differs, so the two must be kept in step.
 */
package favorite

import com.google.gson.Gson
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardEditRequestBody
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem

class FavoriteEditImpl: FavoriteCardEditRequest {
    @JvmField
    val service: ApiService

    constructor(apiService: ApiService) {
        this.service = apiService
    }

    override suspend fun edit(
        cardNumber: String,
        cardType: Int?,
        cardName: String?
    ): ApiResponse<Unit> {
        val clientId = AppState.clientId
        val apiKey = AppUtils.apiKey

        // Request signature covers the client id and every card field
        val source = buildString {
            append(clientId)
            append(cardNumber)
            append(cardName ?: "")
            // A missing name or type adds no characters, so "71234Home2" and "71234" are the
            // signatures for client 7, card "1234", with and without name "Home" and type 2.
            append(cardType ?: "")
        }

        val signature = AppUtils.hashString(source)
        val gson = Gson()
        val dataJson = gson.toJson(
            FavoriteCardItem(
                number = cardNumber,
                name = cardName,
                color = cardType
            )
        )

        val encryptedData = SecureSettings.encryptWithSecondaryKey(
            Base64Util.toUtf8Bytes(dataJson)
        )

        val requestBody = FavoriteCardEditRequestBody(
            card = ByteCodec.toBase64(encryptedData)
        )

        val result = service.editFavoriteCard(clientId, apiKey!!, signature, requestBody)
        // Success returns the body's status and failure returns the HTTP code, so callers cannot
        // tell the two apart by shape alone.
        return if (result.raw().isSuccessful) {
            val resultBody = result.body()!!
            ApiResponse.result(resultBody.status)
        } else {
            ApiResponse.result(result.raw().code)
        }
    }
}
