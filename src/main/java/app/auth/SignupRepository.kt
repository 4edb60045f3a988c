/*
 * Sends a signup request for an email, with the app key and device language. The email is stored
 * only when the server replies with status 0, and the confirm step reads it back from there.
 * Otherwise the body status, or the HTTP code on failure, is returned.
 */
package app.auth

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.StatusResponse
import ru.cyvezo.transport.api.models.session.SignupRequestBody

internal class SignupRepository(private val apiService: ApiService) :
    SignupRequest {
    override suspend fun signUp(email: String): ApiResponse<StatusResponse> {
        val requestBody = SignupRequestBody(email, AppUtils.getApiKey(), AppUtils.getDeviceLanguage())
        val response = apiService.signUp(AppState.regionId, requestBody)
        return if (response.raw().isSuccessful) {
            val responseBody = response.body()!!
            return if (responseBody.status == 0) {
                SecureSettings.setEmail(email)
                ApiResponse.result(responseBody.status)
            } else ApiResponse.result(responseBody.status)
        } else ApiResponse.result(response.raw().code)
    }
}
