/*
 * Sends a sign-up request for the login and throws ApiException with the status when it is not 0.
 */
package app.card.sync

import app.api.ApiException

class ApiStatusCheck(val repository: AccountRepository, val login: String) {

    @Throws(Exception::class)
    suspend fun check() {
        val response = repository.signupHelper.signupRequest.signUp(login)
        if (response.status != 0) throw ApiException(response.status)
    }
}
