/*
 * Confirms sign-up with the code, then refreshes the login, and each step throws ApiException with
 * its non-zero status. The refresh runs only after the confirmation succeeds.
 */
package app.card.sync

import app.api.ApiException

class CardRequestSync(val repository: AccountRepository, val code: String) {

    @Throws(Exception::class)
    suspend fun sync() {
        val signupHelper = repository.signupHelper
        val response = signupHelper.signupConfirmRequest.signUpConfirm(code)

        if (response.status != 0) throw ApiException(response.status)

        val signUp = repository.loginHelper.refreshLogin()
        if (signUp.status != 0) throw ApiException(signUp.status)
    }

}
