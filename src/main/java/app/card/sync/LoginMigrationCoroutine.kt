/*
 * Runs a login migration through the gateway's auth repository and throws ApiException with the
 * returned status whenever that status is nonzero.
 */
package app.card.sync

import app.auth.AuthRepositoryImpl
import ru.cyvezo.transport.api.models.session.LoginMigration
import app.api.ApiException

suspend fun loginMigration(api: AuthGateway, migration: LoginMigration) {
    val helper = api.loginHelper
    val savedMigrationAuth = (helper.authRepository as AuthRepositoryImpl).login(migration)

    if (savedMigrationAuth.status != 0) {
        throw ApiException(savedMigrationAuth.status)
    }
}
