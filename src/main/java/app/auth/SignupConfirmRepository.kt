/*
 * Confirms a signup code with the server, sending the stored email, a public key and device
 * details. The key pair is derived from the stored private key when one is present, or freshly
 * generated otherwise. Only a freshly generated private key is saved, and only after a status-0
 * reply, together with the returned user id. The result is the body status, the HTTP code on a
 * transport failure, or -1 when saving fails.
 */
package app.auth

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.ByteCodec
import app.analytics2.KeyExchange
import app.analytics2.SecureSettings
import com.goterl.lazysodium.utils.Key
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.session.SignupConfirmRequestBody
import ru.cyvezo.transport.api.models.session.SignupConfirmResponse

class SignupConfirmRepository(
    private val apiService: ApiService,
    private val curve25519: KeyExchange
) : SignupConfirmRequest {
    override suspend fun signUpConfirm(code: String): ApiResponse<SignupConfirmResponse> {
        // Reuse the stored private key if there is one, otherwise generate a new key pair
        var needUpdateKey = SecureSettings.decryptStoredKey() != null
        // The pair holds the public key first and the private key second; in the stored-key branch
        // the public key is recomputed by scalar multiplication of that key with the curve base
        // point.
        val dashArray = if (needUpdateKey) {
            try {
                Pair(
                    curve25519.getSodium()
                        .cryptoScalarMultBase(Key.fromBytes(SecureSettings.decryptStoredKey()!!))
                        .asBytes, SecureSettings.decryptStoredKey()!!
                )
            } catch (e: Exception) {
                // If the stored key cannot be turned into a public key, clearAllSettings is called
                // and a new pair is generated; resetting needUpdateKey makes the new private key
                // get saved on success.
                needUpdateKey = false
                SecureSettings.clearAllSettings(true)
                curve25519.generateKeyPair()
            }
        } else {
            curve25519.generateKeyPair()
        }
        val email = SecureSettings.getEmail()
        val publicKey = ByteCodec.toBase64(dashArray.first)
        val deviceId = AppUtils.getDeviceId()
        val osVersion = AppUtils.getOsVersion()
        val appVersion = AppUtils.getAppVersion()
        val buildNumber = AppUtils.getBuildNumber()
        val appKey = AppUtils.getApiKey()
        val requestBody = SignupConfirmRequestBody(
            email, code, publicKey, deviceId, osVersion, appVersion, 1,
            buildNumber, appKey, if (App.isPlayServicesMissing) 3 else 1
        )
        val response = apiService.confirmSignUp(AppState.regionId, requestBody)
        // A non-2xx reply yields its HTTP code; a 2xx reply is expected to carry a body.
        return if (response.raw().isSuccessful) {
            val responseBody = response.body()!!
            if (responseBody.status == 0) {
                try {
                    if (!needUpdateKey) SecureSettings.saveKey(dashArray.second)
                    SecureSettings.setUserId(responseBody.id!!)
                    ApiResponse.result(responseBody.status)
                } catch (e: Exception) {
                    // A null user id or a failed save inside this block is reported as -1, so no
                    // exception escapes.
                    ApiResponse.result(-1)
                }
            } else ApiResponse.result(responseBody.status)
        } else ApiResponse.result(response.raw().code)
    }
}
