/*
 * Implements ProfileService by running four injected profile requests, for reading and writing
 * string and integer fields, through the same guarded sequence. Each method first runs
 * checkSession with login required and stops with that status if it is not 0, then sends its
 * request. When AppState.settings.refreshRegionId() is true and the request answers status 6, it
 * calls refreshLogin through the session helper and, if that returns 0, runs the whole method
 * again. Any other response is returned unchanged, and updateEmail reuses the string update
 * request with a password.
 */
package app.account.flow

import app.analytics2.AppState
import app.profile.ProfileFieldRequest
import app.profile.ProfileFieldUpdateRequest
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponseData
import ru.cyvezo.transport.api.models.profile.ProfileFields

/**
 * The two fetch requests share one type and the two update requests share another, so only the
 * constructor argument order decides which handles strings and which handles integers; the
 * compiler cannot tell them apart.
 */
internal class ProfileFieldRepository (
    private val sessionHelper: SessionHelper,
    private val profileStringFieldRequest: ProfileFieldRequest,
    private val profileIntFieldRequest: ProfileFieldRequest,
    private val profileStringFieldUpdateRequest: ProfileFieldUpdateRequest,
    private val profileIntFieldUpdateRequest: ProfileFieldUpdateRequest,
    ) : ProfileService {

    override suspend fun fetchStringField(fieldName: String): ApiResponse<ProfileFieldResponseData<String>> {
        val response = sessionHelper.checkSession(loginRequired = true)
        // A non-zero session status is wrapped by ApiResponse.result and returned before any
        // profile request is made, so callers get the session code rather than a field response.
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Fetching
        val inner = profileStringFieldRequest.fetchProfileField(fieldName) as ApiResponse<ProfileFieldResponseData<String>>

        val settings = AppState.settings
        // Example: the fetch answers status 6 while refreshRegionId() is true, and refreshLogin
        // returns 0, so the method calls itself and returns the second attempt's response, which
        // goes through the same session check and status test again.
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                // A failed refresh ends the call with the refresh status, and the first response
                // with status 6 is dropped.
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            fetchStringField(fieldName)
        }
        else {
            // Also reached when the status is 6 but refreshRegionId() is false, so the caller then
            // receives status 6 itself.
            inner
        }
    }

    override suspend fun fetchIntField(fieldName: String): ApiResponse<ProfileFieldResponseData<Int>> {
        val response = sessionHelper.checkSession(loginRequired = true)
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Fetching
        val inner = profileIntFieldRequest.fetchProfileField(fieldName) as ApiResponse<ProfileFieldResponseData<Int>>

        val settings = AppState.settings
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            fetchIntField(fieldName)
        }
        else {
            inner
        }
    }

    override suspend fun updateStringField(fieldName: String, value: String): ApiResponse<*> {
        val response = sessionHelper.checkSession(loginRequired = true)
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Updating
        val inner = profileStringFieldUpdateRequest.updateProfileField(fieldName, value, null)

        val settings = AppState.settings
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            updateStringField(fieldName, value)
        }
        else {
            inner
        }
    }

    /**
     * The value comes before the name here, the reverse of the update request's argument order,
     * and the retry call keeps this method's own order.
     */
    override suspend fun updateIntField(fieldValue: Int, fieldName: String): ApiResponse<*> {
        val response = sessionHelper.checkSession(loginRequired = true)
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Updating
        val inner = profileIntFieldUpdateRequest.updateProfileField(fieldName, fieldValue, null)

        val settings = AppState.settings
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            updateIntField(fieldValue, fieldName)
        }
        else {
            inner
        }
    }

    /**
     * Unlike the other updates, the password goes in as the third argument where they pass null,
     * and the field name is always ProfileFields.EMAIL_ADDRESS.
     */
    override suspend fun updateEmail(email: String, password: String): ApiResponse<*> {
        val fieldName = ProfileFields.EMAIL_ADDRESS

        val response = sessionHelper.checkSession(loginRequired = true)
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Updating
        val inner = profileStringFieldUpdateRequest.updateProfileField(fieldName, email, password)

        val settings = AppState.settings
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            updateEmail(email, password)
        }
        else {
            inner
        }
    }
}
