package app.account.flow

import app.auth.SignupConfirmRequest
import app.auth.SignupRequest

/**
 * Holds the signup request together with its confirmation request.
 */
class SignupRequests(
    val request: SignupRequest,
    val confirmRequest: SignupConfirmRequest
) {
    /** The names the sign-up steps read them under. */
    val signupRequest: SignupRequest get() = request
    val signupConfirmRequest: SignupConfirmRequest get() = confirmRequest
}
