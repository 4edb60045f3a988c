/*
 * Saves a new first and last name. It returns early when both match the stored values; otherwise
 * it sends each changed name on the IO dispatcher, stores both in SecureSettings, and republishes
 * the stored values to the view model. Progress is signalled through isPremium and isVerified. A
 * failure republishes the names still in settings and posts the error.
 */
package app.ui

import app.analytics2.SecureSettings
import app.card.sync.firstNameUpdate
import app.card.sync.lastNameUpdate
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.ProfileViewModel

class ProfileSettingsUpdater(
    private val viewModel: ProfileViewModel,
    private val firstName: String,
    private val lastName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val currentEmailNew = viewModel.email
        val currentPhoneNew = viewModel.phone
        val cityExporter = viewModel.cityExport
        val premiumProgress = viewModel.isPremium
        val verifiedState = viewModel.isVerified

        try {
            // Both successful exits set isPremium back to true, while a failure leaves it false.
            premiumProgress.setValue(false)

            if (SecureSettings.getFirstName() == firstName && SecureSettings.getLastName() == lastName) {
                premiumProgress.setValue(true)
                verifiedState.setValue(false)
                return
            }

            // isVerified stays true while the update runs. It is reset to false on every exit
            // except a failure after the scope is cancelled.
            verifiedState.setValue(true)

            // Only changed names are sent: for example, changing just the last name makes a single
            // IO call.
            if (SecureSettings.getFirstName() != firstName) {
                withContext(Dispatchers.IO) { cityExporter.profileWorker.firstNameUpdate(firstName) }
            }

            if (SecureSettings.getLastName() != lastName) {
                withContext(Dispatchers.IO) { cityExporter.profileWorker.lastNameUpdate(lastName) }
            }

            // Settings are written only after both calls return. If either call throws, settings
            // keep the old names and the catch republishes those.
            SecureSettings.setFirstName(firstName)
            SecureSettings.setLastName(lastName)
            currentPhoneNew.setValue(SecureSettings.getFirstName())
            currentEmailNew.setValue(SecureSettings.getLastName())
            premiumProgress.setValue(true)
            verifiedState.setValue(false)
        } catch (ex: Exception) {
            // Once the scope is no longer active, for example after cancellation, the failure is
            // dropped without touching LiveData or logging.
            if (scope.coroutineContext.isActive) {
                verifiedState.setValue(false)
                currentPhoneNew.setValue(SecureSettings.getFirstName())
                currentEmailNew.setValue(SecureSettings.getLastName())
                ErrorLogger.postError(ex, viewModel.avatar)
            }
        }
    }
}
