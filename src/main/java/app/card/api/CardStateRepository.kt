/*
 * Asks the server for a card's current state. The card fields are signed in a fixed concatenation
 * and, separately, serialized to JSON, encrypted with the secondary key and Base64-encoded. The
 * encrypted string goes out as a call argument beside the app id, API key and signature. The reply
 * is accepted only on HTTP success with body status zero, and then its state field is decrypted
 * and parsed into a CardStateItem.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardRequestParam
import ru.cyvezo.transport.api.models.card.CardStateItem
import ru.cyvezo.transport.api.models.card.CardStateResponseData

class CardStateRepository(private val api: ApiService) : CardStateSource {

    override suspend fun fetchState(
        cardId: Int,
        serialNumber: String?,
        keyA: ByteArray?,
        keyB: ByteArray?,
        minBalance: Int?,
        maxBalance: Int?
    ): ApiResponse<CardStateResponseData> {

        // Null fields add nothing to the signed string. With serialNumber and keyA null and
        // minBalance 5, the string reads as the app id, the card id and "5" joined directly. Byte
        // keys are Base64-encoded before they are appended.
        val signature = AppUtils.sign(
            StringBuilder().append(AppState.appId).append(cardId)
                .append(serialNumber ?: "")
                .append(keyA?.let { ByteCodec.toBase64(it) } ?: "")
                .append(minBalance ?: "")
                .append(maxBalance ?: "")
                .append(keyB?.let { ByteCodec.toBase64(it) } ?: "")
                .toString()
        )

        val gson = Gson()
        val cardParams = CardRequestParam(
            mode = cardId,
            number = serialNumber,
            uid = keyA?.let { ByteCodec.toBase64(it) },
            type = minBalance,
            sector = maxBalance,
            image = keyB?.let { ByteCodec.toBase64(it) }
        )

        val encryptedCardJson = gson.toJson(cardParams).toString()
        val encryptedCard = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(Base64Util.toUtf8Bytes(encryptedCardJson))
        )

        val response = api.getCardState(
            AppState.appId,
            encryptedCard,
            AppUtils.apiKey!!,
            signature
        )

        // Failures come back as codes: the HTTP status for a failed call, the body's own status
        // when it is nonzero, and -1 when decoding throws.
        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardStateResponseData>(response.raw().code)
        }

        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardStateResponseData>(body.status)
        }

        return try {
            val encodedState = body.state!!
            val rawBytes = Base64Util.decodeBase64(encodedState)
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(rawBytes)
            val jsonStr = String(decrypted, Charsets.UTF_8)
            val stateData = gson.fromJson(jsonStr, CardStateItem::class.java)
            ApiResponse.result<CardStateResponseData>(
                body.status,
                CardStateResponseData(state = stateData)
            )
        } catch (_: Exception) {
            ApiResponse.result<CardStateResponseData>(-1)
        }
    }
}
