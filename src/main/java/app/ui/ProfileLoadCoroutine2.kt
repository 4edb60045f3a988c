/*
 * Loads the user's first name on the IO dispatcher when the profile feature is enabled. It stores
 * the name in SecureSettings, then publishes the stored value to the view model's phone field.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.card.sync.fetchFirstName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.ProfileViewModel

class ProfileLoadCoroutine2(private val viewModel: ProfileViewModel) {

    suspend fun run(){

        val isEnabled = FeatureFlags.isProfileEnabled()
        if (!isEnabled) return

        try {

            val name = withContext(Dispatchers.IO) {
                fetchFirstName(viewModel.cityExport.profileWorker)
            }

            SecureSettings.setFirstName(name)

        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops. Other failures store an empty name,
            // which is still published below.
            if (e is CancellationException) throw e
            SecureSettings.setFirstName("")
        }

        viewModel.phone.value = SecureSettings.getFirstName()
    }
}
