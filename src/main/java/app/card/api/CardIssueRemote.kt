/*
 * Requests issuance of a card, optionally with a payment item, and returns the issued card
 * details. The parameter and the item are each serialized to JSON with Gson, encrypted with the
 * secondary key and Base64-encoded into the request body, while the signature is computed over
 * their plain fields. The reply's card field goes through the same steps in reverse and is parsed
 * into CardIssueResponseData.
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
import ru.cyvezo.transport.api.models.card.CardIssueCardRequestParam
import ru.cyvezo.transport.api.models.card.CardIssuePaymentItem
import ru.cyvezo.transport.api.models.card.CardIssueRequestBody
import ru.cyvezo.transport.api.models.card.CardIssueResponseData

class CardIssueRemote(
    private val apiService: ApiService
) : CardIssueSource {

    override suspend fun issueCard(
        param: CardIssueCardRequestParam,
        item: CardIssuePaymentItem?,
    ): ApiResponse<CardIssueResponseData?> {
        // Absent optional values add nothing to the signed string; for example, with no item only
        // the API version and the param fields are concatenated.
        val signature = AppUtils.computeSignature("" + AppState.apiVersion
            + (param.number ?: "") + (param.profile ?: "") + param.version
            + (item?.type ?: "") + (item?.amount ?: "") + (item?.campaign ?: "") + (item?.referrer ?: ""))

        val gson = Gson()
        val hashParam = ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(Base64Util.toBytes(gson.toJson(param).toString())))
        // Without a payment item the body carries null in the item slot rather than an encrypted
        // empty object.
        val hashItem = if (item != null) ByteCodec.toBase64(SecureSettings.encryptWithSecondaryKey(Base64Util.toBytes(gson.toJson(item).toString()))) else null

        val requestBody = CardIssueRequestBody(hashParam, hashItem)

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        val serverResponse = apiService.issueCard(apiVersion, apiToken, signature, requestBody)

        if(!serverResponse.isSuccessful) {
            return result(serverResponse.code())
        }

        val status = serverResponse.body()!!.status
        if(status != 0) {
            return result(status)
        }

        // A missing card payload, a decryption failure or a parse failure on the payload yields
        // -1.
        return try {

            val serverData = serverResponse.body()!!.card!!
            val dataValue = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(serverData)).toString(Charsets.UTF_8)
            val data: CardIssueResponseData = gson.fromJson(dataValue, CardIssueResponseData::class.java)

            result(status, data)
        }
        catch (e: Exception) {
            result(-1)
        }
    }

}
