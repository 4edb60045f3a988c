/*
 * When the profile flag is on, this loads the last name on the IO dispatcher. It stores the name
 * in SecureSettings and publishes the stored value to the view model's email state.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.card.sync.LastNameLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.ProfileViewModel

internal suspend fun loadProfileCoroutine(vm: ProfileViewModel) {
    if (!FeatureFlags.isProfileEnabled()) {
        return
    }

    try {
        val profileHolder = vm.cityExport.profileWorker
        val result: String = withContext(Dispatchers.IO) {
            // A null result becomes an empty string, the same value that is stored when loading
            // fails.
            LastNameLoader(profileHolder).load() ?: ""
        }
        SecureSettings.setLastName(result)
        vm.email.value = SecureSettings.getLastName()
    } catch (e: CancellationException) {
        // Cancellation is rethrown, so a cancelled scope stops instead of being handled as a load
        // failure.
        throw e
    } catch (e: Exception) {
        // Falls back to an empty last name when loading fails.
        SecureSettings.setLastName("")
        vm.email.value = SecureSettings.getLastName()
    }
}
