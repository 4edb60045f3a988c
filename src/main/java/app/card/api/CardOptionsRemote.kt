package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardOptionsItem
import ru.cyvezo.transport.api.models.card.CardOptionsResponseData
import ru.cyvezo.transport.api.models.card.CardRequestParam

class CardOptionsRemote(private val api: ApiService) : CardOptionsSource {

    /**
     * Same signed and encrypted card parameters as a state request. Returns the HTTP code, a
     * nonzero server status, or -1 when the options cannot be decoded, decrypted or parsed.
     */
    override suspend fun fetchOptions(
        cardId: Int,
        serialNumber: String?,
        keyA: ByteArray?,
        keyB: ByteArray?,
        minBalance: Int?,
        maxBalance: Int?
    ): ApiResponse<CardOptionsResponseData> {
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
        val encryptedCard = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(Base64Util.toUtf8Bytes(gson.toJson(cardParams).toString()))
        )

        val response = api.getCardOptions(AppState.appId, encryptedCard, AppUtils.apiKey!!, signature)
        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardOptionsResponseData>(response.raw().code)
        }
        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardOptionsResponseData>(body.status)
        }

        return try {
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(body.options!!))
            val options = gson.fromJson(String(decrypted, Charsets.UTF_8), CardOptionsItem::class.java)
            ApiResponse.result<CardOptionsResponseData>(body.status, CardOptionsResponseData(options = options))
        } catch (_: Exception) {
            ApiResponse.result<CardOptionsResponseData>(-1)
        }
    }
}
