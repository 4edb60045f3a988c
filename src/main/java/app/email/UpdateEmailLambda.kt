package app.email

import app.card.sync.ProfileHelperHolder
import app.card.sync.fetchEmailAddress
import kotlinx.coroutines.CoroutineScope

/** Reloads the user's e-mail address from the profile and stores it locally. */
class UpdateEmailLambda(val profileWorker: ProfileHelperHolder) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = fetchEmailAddress(profileWorker)
}
