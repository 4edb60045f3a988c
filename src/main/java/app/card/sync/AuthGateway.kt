/*
 * Wraps login calls: submitCode raises ApiException on a nonzero status, and refreshSession runs a
 * CheckApiStatusJob built around this gateway on the IO dispatcher.
 */
package app.card.sync

import app.account.flow.LoginService
import app.account.flow.SignupRequests
import app.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthGateway(
    val loginHelper: LoginService,
    val signupHelper: SignupRequests
) {
    @Throws(ApiException::class)
    suspend fun submitCode(code: Int, attempt: Int?) {
        val response = loginHelper.login(code, attempt)
        // Only status 0 counts as success, and the response is otherwise discarded.
        if (response.status != 0) throw ApiException(response.status)
    }

    suspend fun refreshSession() {
        val dispatcher = Dispatchers.IO
        val lambda = CheckApiStatusJob(this)
        withContext(dispatcher) { lambda() }
    }
}
