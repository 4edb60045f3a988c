/*
 * Decides whether a request may go ahead, which it shows with status 0, or how to restore the
 * session. checkSession works from the bound flag and the access and refresh tokens, holding a
 * mutex so that concurrent checks and their relogins run one at a time. requestSessionAccess looks
 * at the user and device tokens instead and may log in with a ticket.
 */
package app.account.flow

import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import kotlinx.coroutines.sync.Mutex
import ru.cyvezo.transport.api.models.ApiResponse

class LoginGatedSessionHelper(
    override val loginHelper: LoginHelper
) : SessionHelper {
    private val mutex: Mutex = Mutex()

    /** The repositories name the login helper their authenticator. */
    val authenticator: LoginHelper get() = loginHelper

    suspend fun checkAccountSession(accountId: Int, accessType: Int?, force: Boolean): ApiResponse<*> =
        requestSessionAccess(accountId, accessType, force)

    override suspend fun checkSession(force: Boolean): ApiResponse<*> {
        mutex.lock()
        try {
            // Order matters: an unbound device without force passes unchecked. An unbound device
            // with force gets 5 only when a token is missing. Relogin runs only for a bound device
            // that lacks a token.
            if (!SecureSettings.isBound() && !force) return ApiResponse.result(0)
            if (AppUtils.accessToken != null && AppUtils.refreshToken != null) return ApiResponse.result(0)
            if (!SecureSettings.isBound()) return ApiResponse.result(5)
            return loginHelper.relogin()
        } finally {
            mutex.unlock()
        }
    }

    override suspend fun requestSessionAccess(accountId: Int, accessType: Int?, force: Boolean): ApiResponse<*> {
        // For example, accessType 2 with no user token calls loginWithTicket(accountId, 2). A null
        // accessType with force set gives 5. An accessType of 0 without force returns 0 and never
        // reads the tokens.
        if ((accessType != null && accessType > 0) || force) {
            val accessToken = AppUtils.userToken
            if (accessToken == null || AppUtils.deviceToken == null) {
                return if (accessType != null && accessType > 0) {
                    loginHelper.loginWithTicket(accountId, accessType)
                } else {
                    ApiResponse.result(5)
                }
            }
        }
        return ApiResponse.result(0)
    }
}
