/*
 * Sends a four-character email confirmation code to the profile worker on the IO dispatcher and
 * reports the outcome through the view model's fields, with isResent true while the call runs.
 * Failures are routed by ApiException code: 4 sets isVerified, 100–199 is posted to timer as its
 * value, and anything else sets isEnabled and posts the exception as an event.
 */
package app.ui

import app.api.ApiException
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.EmailEditConfirmFragmentViewModel

/**
 * Handles email confirmation code submission.
 * Accepts a 4-character code and confirms it on the IO dispatcher.
 */
internal suspend fun emailCodeConfirmCoroutine(
    scope: CoroutineScope,
    code: String?,
    viewModel: EmailEditConfirmFragmentViewModel
) {
    val isResending = viewModel.isResent

    // Null or wrong-length input, such as "123", returns with no field changed.
    if (code == null || code.length != 4) return

    try {
        isResending.setValue(true)
        val profileHelper = viewModel.cityExport.profileWorker
        withContext(Dispatchers.IO) {
            profileHelper.confirmNewEmail(code)
        }
        isResending.setValue(false)
        viewModel.isSending.setValue(true)
    } catch (e: Exception) {
        if (!scope.coroutineContext.isActive) return

        isResending.setValue(false)
        when {
            e is ApiException && e.code == 4 -> {
                viewModel.isVerified.setValue(true)
            }
            e is ApiException && e.code in 100..199 -> {
                viewModel.timer.setValue(e.code)
            }
            else -> {
                viewModel.isEnabled.setValue(true)
                viewModel.codeSent.setValue(CardActionEvent(e, true))
            }
        }
    }
}
