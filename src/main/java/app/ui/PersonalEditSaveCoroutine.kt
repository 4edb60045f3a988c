package app.ui

import app.analytics2.SecureSettings
import app.card.sync.FirstNameUpdate
import app.card.sync.LastNameUpdate
import app.card.sync.UserTransport
import app.logging.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel

class PersonalEditSaveCoroutine(
    private val firstName: String?,
    private val lastName: String?,
    private val model: PersonalEditFragmentViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val userHolder: UserTransport = model.cityExport.profileWorker
        val progress = model.notifyEnabled
        try {
            // When neither name changed, progress and isSaved are left untouched.
            if (SecureSettings.getFirstName() == firstName && SecureSettings.getLastName() == lastName) {
                return
            }
            progress.setValue(true)

            // Each name is sent only when it differs. If the first-name update throws, the last
            // name is not attempted.
            if (SecureSettings.getFirstName() != firstName) {
                val name = firstName

                withContext(
                    Dispatchers.IO,
                    FirstNameUpdate(
                        userHolder,
                        name
                    )
                )
            }

            if (SecureSettings.getLastName() != lastName) {
                val name = lastName

                withContext(
                    Dispatchers.IO,
                    LastNameUpdate(userHolder, name)
                )
            }

            progress.setValue(false)
            model.isSaved.setValue(true)
        } catch (ex: Exception) {
            // After cancellation, progress stays true and nothing is logged.
            if (scope.isActive) {
                progress.setValue(false)
                ErrorLogger.logError(ex, model.firstName)
            }
        }
    }
}
