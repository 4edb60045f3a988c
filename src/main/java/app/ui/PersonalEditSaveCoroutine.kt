/*
 * Saves edits to the profile's first and last name, calling the profile worker only for the names
 * that differ from the stored ones. The progress flag is raised only when at least one name has
 * changed. It is cleared on success or on a failure while the scope is still active. A successful
 * save also sets isSaved.
 */
package app.ui

import app.analytics2.SecureSettings
import app.card.sync.ProfileHelperHolder
import app.card.sync.firstNameUpdate
import app.card.sync.lastNameUpdate
import app.errors.ErrorLogger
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
        val userHolder: ProfileHelperHolder = model.cityExport.profileWorker
        val progress = model.notifyEnabled
        try {
            // Returns before the progress flag is set, so an unchanged form shows no spinner and
            // does not set isSaved.
            if (SecureSettings.getFirstName() == firstName && SecureSettings.getLastName() == lastName) {
                return
            }
            progress.setValue(true)

            // With stored "Anna"/"Smith" and input "Anna"/"Lee", only lastNameUpdate runs. A null
            // name is sent as "".
            if (SecureSettings.getFirstName() != firstName) {
                val name = firstName

                withContext(Dispatchers.IO) {
                    userHolder.firstNameUpdate(name.orEmpty())
                }
            }

            // If this second update throws, the first-name update already sent stays applied.
            if (SecureSettings.getLastName() != lastName) {
                val name = lastName

                withContext(Dispatchers.IO) {
                    userHolder.lastNameUpdate(name.orEmpty())
                }
            }

            progress.setValue(false)
            model.isSaved.setValue(true)
        } catch (ex: Exception) {
            // A cancelled scope skips both the progress reset and the logging.
            if (scope.isActive) {
                progress.setValue(false)
                ErrorLogger.logError(ex, model.firstName)
            }
        }
    }
}
