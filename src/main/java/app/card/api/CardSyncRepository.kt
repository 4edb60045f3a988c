/*
 * Synchronises a card with the server and builds a CardUpdateItem from the reply, merged with
 * values the caller already holds. The two byte arrays and two optional counts are signed, put
 * into a CardRequestParam and sent as one encrypted, Base64-encoded argument. The reply must pass
 * HTTP success and a zero body status before its update field is decrypted and parsed. endDate,
 * productCount and limitPerDay are never sent and only reach the result.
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
import ru.cyvezo.transport.api.models.card.CardSyncResponseData
import ru.cyvezo.transport.api.models.card.CardUpdateItem
import ru.cyvezo.transport.api.models.card.CardUpdateResponseItem

class CardSyncRepository(private val api: ApiService) : CardSyncSource {

    override suspend fun syncCards(
        reserved: ByteArray,
        hashedId: ByteArray,
        endDate: Int,
        productCount: Int,
        limitPerDay: Int,
        maxLoyalties: Int?,
        usageCount: Int?
    ): ApiResponse<CardSyncResponseData> {

        // No card id is signed here. The order is the app id, reserved as Base64, the two optional
        // counts (a null adds nothing), then hashedId as Base64.
        val signature = AppUtils.sign(
            StringBuilder().append(AppState.appId)
                .append(ByteCodec.toBase64(reserved))
                .append(maxLoyalties ?: "")
                .append(usageCount ?: "")
                .append(ByteCodec.toBase64(hashedId))
                .toString()
        )

        val gson = Gson()
        // Only four fields are set: reserved goes to uid, maxLoyalties to type, usageCount to
        // sector and hashedId to image, with both arrays Base64-encoded.
        val cardParams = CardRequestParam(
            uid = ByteCodec.toBase64(reserved),
            type = maxLoyalties,
            sector = usageCount,
            image = ByteCodec.toBase64(hashedId)
        )

        val encryptedCard = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(
                Base64Util.toUtf8Bytes(gson.toJson(cardParams).toString())
            )
        )

        val response = api.syncCard(
            AppState.appId,
            encryptedCard,
            AppUtils.apiKey!!,
            signature
        )

        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardSyncResponseData>(response.raw().code)
        }

        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardSyncResponseData>(body.status)
        }

        return try {
            val encodedUpdate = body.update!!
            val rawBytes = Base64Util.decodeBase64(encodedUpdate)
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(rawBytes)
            val jsonStr = String(decrypted, Charsets.UTF_8)
            val updateData = gson.fromJson(jsonStr, CardUpdateResponseItem::class.java)
            // The server's type, number and id are kept. image is decoded from Base64 to bytes
            // when present and stays null otherwise. format, mode and status take the caller's
            // endDate, productCount and limitPerDay.
            val updateResult = CardUpdateItem(
                type = updateData.type,
                format = endDate,
                mode = productCount,
                status = limitPerDay,
                number = updateData.number,
                id = updateData.id,
                image = updateData.image?.let { Base64Util.decodeBase64(it) }
            )
            ApiResponse.result<CardSyncResponseData>(
                body.status,
                CardSyncResponseData(update = updateResult)
            )
        } catch (_: Exception) {
            ApiResponse.result<CardSyncResponseData>(-1)
        }
    }
}
