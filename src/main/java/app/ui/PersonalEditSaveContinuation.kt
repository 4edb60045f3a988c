/*
 * Loads profile data in a coroutine while notifyEnabled is true. It uses the profileWorker token
 * for each call on Dispatchers.IO. fetchFirstName and LastNameLoader run only when
 * FeatureFlags.isProfileEnabled() is true, and fetchEmailAddress runs regardless of the flag. The
 * steps run one after another. On success it clears notifyEnabled and sets isEditing to true. If
 * any step throws in an active scope, notifyEnabled is cleared and the error is posted to
 * firstName as a CardActionEvent. After cancellation it returns without changing state.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.card.sync.fetchEmailAddress
import app.card.sync.fetchFirstName
import app.card.sync.LastNameLoader
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel

class PersonalEditSaveContinuation(val viewModel: PersonalEditFragmentViewModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.notifyEnabled.value = true
            val token = viewModel.cityExport.profileWorker
            if (FeatureFlags.isProfileEnabled()) {
                withContext(Dispatchers.IO) { fetchFirstName(token) }
                withContext(Dispatchers.IO) { LastNameLoader(token).load() }
            }
            withContext(Dispatchers.IO) { fetchEmailAddress(token) }
            viewModel.notifyEnabled.value = false
            viewModel.isEditing.value = true
        } catch (e: Exception) {
            if (!scope.coroutineContext.isActive) {
                return
            }
            viewModel.notifyEnabled.value = false
            viewModel.firstName.value = CardActionEvent(e, true)
        }
    }
}
