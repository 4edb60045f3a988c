package app.data

import app.card.sync.ProfileHelperHolder
import app.card.sync.saveNewEmail
import kotlinx.coroutines.CoroutineScope

/**
 * Sends a new e-mail address to the profile; the server mails a confirmation code and the
 * address waits locally as the pending one. [password] is unused by this route.
 */
class EditEmailRequest(val profileWorker: ProfileHelperHolder, val email: String, val password: String?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = profileWorker.saveNewEmail(email)
}
