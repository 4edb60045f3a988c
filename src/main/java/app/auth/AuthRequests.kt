package app.auth

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.StatusResponse
import ru.cyvezo.transport.api.models.session.LoginMigration
import ru.cyvezo.transport.api.models.session.SignupConfirmResponse

/** Session calls: login with the stored key (optionally handing over legacy data) and features. */
interface AuthRepository {
    suspend fun login(migration: LoginMigration?): ApiResponse<*>
    suspend fun loginById(appId: Int, migrations: Int?): ApiResponse<*>
    suspend fun loginForFeatures(migrations: LoginMigration?): ApiResponse<*>
    suspend fun loginForFeaturesById(appId: Int): ApiResponse<*>
}

/** Starts a sign-up: the server mails a code to the address. */
interface SignupRequest {
    suspend fun signUp(email: String): ApiResponse<StatusResponse>
}

/** Confirms a sign-up with the mailed code and registers the device key. */
interface SignupConfirmRequest {
    suspend fun signUpConfirm(code: String): ApiResponse<SignupConfirmResponse>
}
