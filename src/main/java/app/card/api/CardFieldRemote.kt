/*
 * Resolves one card field id to its value through an encrypted round trip. The id is encrypted
 * with the secondary key and Base64-encoded before it is sent, while the signature covers the
 * plain id. The server's value comes back as Base64 ciphertext, which is decrypted to UTF-8 JSON
 * and parsed into CardFieldResponseValue. The result pairs the original id as label with the
 * decoded data as name.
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
import ru.cyvezo.transport.api.models.ApiResponse.Companion.result
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.api.models.card.CardFieldResponseValue

class CardFieldRemote(
    private val apiService: ApiService
) : CardFieldSource {

    override suspend fun fetchField(
        fieldId: String
    ): ApiResponse<CardFieldResponseData?> {
        val signature =
            AppUtils.computeSignature("" + AppState.apiVersion + fieldId)

        val gson = Gson()
        val hashFieldId = ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(Base64Util.toBytes(fieldId)))

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        val serverResponse = apiService.getCardField(apiVersion, hashFieldId, apiToken, signature)

        if (!serverResponse.isSuccessful) {
            return result(serverResponse.code())
        }

        val status = serverResponse.body()!!.status
        if (status != 0) {
            return result(status)
        }

        // A missing value, a failed decryption or malformed JSON all land in the catch and are
        // reported as status -1. HTTP failures and non-zero statuses keep their own codes.
        return try {
            val serverValue = serverResponse.body()!!.value!!
            val dataValue = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(serverValue)).toString(Charsets.UTF_8)
            val value = gson.fromJson(dataValue, CardFieldResponseValue::class.java)

            result(
                status,
                CardFieldResponseData(
                    label = fieldId,
                    name = value.data
                )
            )
        } catch (ex: Exception) {
            result(-1)
        }
    }

}
