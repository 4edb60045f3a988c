package app.account.flow

import app.auth.AuthRepository
import ru.cyvezo.transport.api.models.ApiResponse

/**
 * Session source over the session API: a fresh login with the stored key (under the several names
 * the data sources use for it), a login into another region or app id, and a ticket login.
 */
class LoginService(private val sessionApi: AuthRepository) {

    /** The session API itself, for callers that log in with a migration. */
    val authRepository: AuthRepository get() = sessionApi

    /** Logs in again with the stored key; the result carries the server status. */
    suspend fun relogin(): ApiResponse<*> = sessionApi.login(null)

    suspend fun login(): ApiResponse<*> = relogin()

    suspend fun refreshLogin(): ApiResponse<*> = relogin()

    suspend fun reauthenticate(): ApiResponse<*> = relogin()

    suspend fun reauthorize(): ApiResponse<*> = relogin()

    /** The API status check of a new session: a fresh login, its status says whether it worked. */
    suspend fun fetchStatus(): ApiResponse<*> = relogin()

    /** Re-authorizes a ticket session for the account after a status 6. */
    suspend fun reauthorizeWithLimit(accountId: Int, accessType: Int?): ApiResponse<*> =
        loginWithTicket(accountId, accessType)

    /** Logs in for the given region id, with the stored city if there is one. */
    suspend fun login(appId: Int, cityId: Int?): ApiResponse<*> = sessionApi.loginById(appId, cityId)

    /** Session for the account with the given access type. */
    suspend fun loginWithTicket(accountId: Int, accessType: Int?): ApiResponse<*> =
        sessionApi.loginById(accountId, accessType)
}

/** The session source as the session helpers and data sources name it. */
typealias LoginHelper = LoginService
