/*
 * Fetches the key for a card, either for a given sector or with no sector, and returns the key
 * bytes with their sector. The card code and the optional sector are encrypted with the secondary
 * key and Base64-encoded for transport. The signature instead covers the Base64 of the unencrypted
 * code and the plain sector number. The reply's keys field is decrypted to JSON, parsed into
 * CardKeysItem, and its Base64 key is decoded to raw bytes.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import retrofit2.Response
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ApiResponse.Companion.result
import ru.cyvezo.transport.api.models.card.CardKey
import ru.cyvezo.transport.api.models.card.CardKeysItem
import ru.cyvezo.transport.api.models.card.CardKeysResponse
import ru.cyvezo.transport.api.models.card.CardKeysResponseData

class CardKeysRemote(
    private val apiService: ApiService
) : CardKeysSource {

    override suspend fun fetchKeys(cardId: Int, hashCode: ByteArray, sector: Int?): ApiResponse<CardKeysResponseData?> {
        // With a null sector the signed string ends after the Base64 card code; with sector 5 it
        // ends in "5".
        val signature = AppUtils.computeSignature(""
            + AppState.apiVersion
            + ByteCodec.toBase64(hashCode)
            + (sector?.toString()?: "")
        )

        val hashSector = sector?.let { ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(Base64Util.toBytes(it.toString()))) }
        val hashCardCode = ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(hashCode))

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        // A null sector selects the request without a sector parameter; otherwise the encrypted
        // sector is sent as well.
        val response: Response<CardKeysResponse> = if (hashSector == null) {
            apiService.getCardKeys(apiVersion, cardId, hashCardCode, apiToken, signature)
        } else {
            apiService.getCardKeysBySector(apiVersion, cardId, hashCardCode, hashSector, apiToken, signature)
        }

        if (!response.isSuccessful) {
            return result(response.code())
        }

        val status = response.body()!!.status
        if (status != 0) {
            return result(status)
        }

        return try {
            val gson = Gson()
            val dataValue = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(response.body()!!.keys!!)).toString(Charsets.UTF_8)
            val data = gson.fromJson(dataValue, CardKeysItem::class.java)

            val resultKey = CardKey(
                key = Base64Util.decodeBase64(data.key),
                sector = data.sector
            )

            result(status, CardKeysResponseData(cardKey = resultKey))
        } catch (ex: Exception) {
            result(-1)
        }
    }

}
