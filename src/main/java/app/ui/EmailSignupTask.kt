/*
 * Runs the email step of signup: it checks the address format, flips the view model's flags to a
 * busy state, then launches a status check on the IO dispatcher and sets isLoading. Failures
 * restore the flags and report the error to the model's events, but only while the coroutine is
 * still active.
 */
package app.ui

import android.util.Patterns
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.card.sync.ApiStatusCheck
import a.CoroutineLauncher
import app.errors.ErrorLogger
import ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class EmailSignupTask(
    private val model: SignupEmailFragmentViewModel,
    private val email: String
) : SuspendableAction {
    override suspend fun run(params: CoroutineScope) {
        val isAgreed = model.isAgreed
        val hasPasswordError = model.hasPasswordError
        val isChecked = model.hasEmailError
        Logger2.log(AppUtils.INSTANCE, "SignupEmail", "start signup")
        try {
            // hasEmailError becomes true for a malformed address, such as one with no domain after
            // the @, and the task then returns here without touching the other flags.
            isChecked.setValue(
                !Patterns.EMAIL_ADDRESS.matcher(email).matches()
            )
            if (isChecked.value == true) {
                return
            }
            Logger2.log(AppUtils.INSTANCE, "SignupEmail", "format ok")
            // These two flags are inverted before the request, and either catch block puts them
            // back to isAgreed true and hasPasswordError false.
            hasPasswordError.setValue(true)
            isAgreed.setValue(false)
            try {
                val signupHelper = model.cityExport.apiSessionWorker
                CoroutineLauncher.runOn(
                    Dispatchers.IO,
                ) { ApiStatusCheck(signupHelper, email).check() }
                model.isLoading.setValue(true)
            } catch (e: java.lang.Exception) {
                // Skipped when the coroutine has been cancelled, so a cancelled task neither
                // resets the flags nor reports the error.
                if (CoroutineLauncher.isActive(params.coroutineContext)) {
                    isAgreed.setValue(true)
                    hasPasswordError.setValue(false)
                    ErrorLogger.report(
                        e,
                        model.events
                    )
                }
            }
        } catch (e2: java.lang.Exception) {
            if (CoroutineLauncher.isActive(params.coroutineContext)) {
                isAgreed.setValue(true)
                hasPasswordError.setValue(false)
                ErrorLogger.report(
                    e2,
                    model.events
                )
            }
        }
    }

}
