/*
 * Changes the account email in a coroutine. An address equal to the current one, ignoring case in
 * the default locale, or one that validateEmail marks invalid ends the call with no request.
 * Otherwise the request runs on the IO dispatcher and success sets emailChanged.
 */
package app.ui

import a.CoroutineLauncher
import app.data.EditEmailRequest
import app.errors.ErrorHandler
import app.analytics2.AppUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.cyvezo.transport.fragment.EmailEditFragmentViewModel

class EmailChangeCoroutine(
    val email: String,
    val model: EmailEditFragmentViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val isLoading = model.isLoading
        try {
            if (AppUtils.getUserEmail().lowercase(Locale.getDefault()) == email.lowercase(Locale.getDefault())) {
                return
            }
            model.validateEmail(email)
            // A null validity result also stops here, as only an explicit false proceeds.
            if (model.isEmailInvalid.value != false) {
                return
            }
            isLoading.setValue(true)
            val userApi = model.cityExport.profileWorker
            CoroutineLauncher.withContext(Dispatchers.IO, EditEmailRequest(userApi, email, null))
            model.emailChanged.value = true
            isLoading.setValue(false)
        } catch (e: Exception) {
            // Errors reach the view model only while the coroutine is still active, so a cancelled
            // one resets no loading flag and shows no message.
            if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                isLoading.setValue(false)
                ErrorHandler.handle(e, model.errorMessage)
            }
        }
    }
}
