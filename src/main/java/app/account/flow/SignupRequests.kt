package app.account.flow

import app.auth.SignupConfirmRequest
import app.auth.SignupRequest

/**
 * Holds the signup request together with its confirmation request.
 */
class SignupRequests(
    val request: SignupRequest,
    val confirmRequest: SignupConfirmRequest
)
