/*
 * Sends a new value for one profile field to the server, encrypted and signed with a fresh random
 * prefix. A random number is hashed into a prefix that goes both into the signature and inside the
 * encrypted payload, so each call produces a different body and signature. The payload is
 * serialized with Gson, encrypted with SecureSettings.secondaryEncrypt and Base64-encoded before
 * sending. Only the response status, or the HTTP code when the call fails, is returned.
 */
package app.profile

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.analytics2.encodeToBase64
import app.analytics2.encodeToBytes
import app.analytics2.encodeToString
import com.google.gson.Gson
import java.security.MessageDigest
import java.security.SecureRandom
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.StatusResponse
import ru.cyvezo.transport.api.models.profile.ProfileFieldValue
import ru.cyvezo.transport.api.models.profile.ProfileFieldValueNewEmailItem
import ru.cyvezo.transport.api.models.profile.ProfileFields
import ru.cyvezo.transport.api.models.profile.ProfileUpdateRequestBody

internal class ProfileFieldUpdater(
    private val apiService: ApiService,
) : ProfileUpdateSource {

    override suspend fun updateProfileField(
        fieldName: String,
        data: Any,
        extraData: String?
    ): ApiResponse<StatusResponse> {
        val sign = SecureRandom().nextInt(Integer.MAX_VALUE)
        // Example: sign 42 gives "42".hashCode() = 1662. Masking with Integer.MAX_VALUE clears the
        // sign bit, so the text never starts with a minus. The text "1662" is then turned into
        // bytes for hashing.
        val signHash = sign.toString().hashCode().and(Integer.MAX_VALUE).toString().encodeToBytes()
        // SHA-256 of the random value through the "SC" security provider
        val prefix = MessageDigest.getInstance("SHA-256", "SC").digest(signHash).encodeToString()
        val saltedHashSign = AppUtils.hashSignature("${AppState.appId}$fieldName$prefix")
        val json = Gson()
        // A new email address carries extraData alongside the value; other fields ignore
        // extraData.
        val jsonData = if (fieldName == ProfileFields.EMAIL_ADDRESS) {
            ProfileFieldValue(ProfileFieldValueNewEmailItem(data, extraData), prefix)
        } else {
            ProfileFieldValue(data, prefix)
        }
        val jsonDataEncrypted = SecureSettings.secondaryEncrypt(json.toJson(jsonData).encodeToBytes()).encodeToBase64()
        val body = ProfileUpdateRequestBody(jsonDataEncrypted)
        val response = apiService.updateProfileField(
            AppState.appId,
            fieldName,
            AppUtils.sessionId!!,
            saltedHashSign,
            body
        )
        return if (response.isSuccessful) {
            val apiResponse = response.body()!!
            ApiResponse.result(apiResponse.status)
        } else {
            ApiResponse.result(response.code())
        }
    }
}
