/*
 * Sends a card status change request for a serial number and an optional NFC id, and returns the
 * server's decoded answer. Both values are signed in order and also packed as JSON into one
 * encrypted, Base64-encoded card field of the request body. After HTTP success and a zero body
 * status, the reply's card field is decrypted and parsed straight into CardStatusResponseData.
 * Anything thrown during that step becomes -1.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardStatusRequestBody
import ru.cyvezo.transport.api.models.card.CardStatusRequestParam
import ru.cyvezo.transport.api.models.card.CardStatusResponseData

class CardStatusRepository(private val api: ApiService) : CardStatusSource {

    override suspend fun fetchStatus(
        serialNumber: String,
        nfcUid: String?
    ): ApiResponse<CardStatusResponseData> {

        // The signed string is the app id, serialNumber and nfcUid joined without separators. A
        // null nfcUid adds nothing, so it signs the same as an empty one.
        val signature = AppUtils.sign(
            StringBuilder().append(AppState.appId)
                .append(serialNumber)
                .append(nfcUid ?: "")
                .toString()
        )

        val gson = Gson()
        val requestParams = CardStatusRequestParam(
            id = serialNumber,
            data = nfcUid
        )

        // The request object is logged under the HCE_CARD_WORKER tag before encryption. The
        // decrypted reply JSON is logged later under the same tag.
        Logger2.log(AppUtils.logger, "HCE_CARD_WORKER", "DATA FOR STATUS: $requestParams")

        val encryptedParams = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(
                Base64Util.toUtf8Bytes(gson.toJson(requestParams).toString())
            )
        )

        val requestBody = CardStatusRequestBody(card = encryptedParams)

        val response = api.changeCardStatus(
            AppState.appId,
            AppUtils.apiKey!!,
            signature,
            requestBody
        )

        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardStatusResponseData>(response.raw().code)
        }

        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardStatusResponseData>(body.status)
        }

        return try {
            val encodedCard = body.card!!
            val rawBytes = Base64Util.decodeBase64(encodedCard)
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(rawBytes)
            val jsonStr = String(decrypted, Charsets.UTF_8)
            Logger2.log(AppUtils.logger, "HCE_CARD_WORKER", "DATA RESPONSE: $jsonStr")
            val statusData = gson.fromJson(jsonStr, CardStatusResponseData::class.java)
            ApiResponse.result<CardStatusResponseData>(body.status, statusData)
        } catch (_: Exception) {
            ApiResponse.result<CardStatusResponseData>(-1)
        }
    }
}
