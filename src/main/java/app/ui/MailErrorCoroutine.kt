/*
 * Sets or clears the email verification error on the signup screen and can run as a coroutine
 * block. invoke ignores its scope and just calls show, which does nothing when the email layout is
 * null.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.R

internal class MailErrorCoroutine(
    private val fragment: SignupEmailFragment,
    private val showError: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = show()

    fun show() {
        fragment.emailLayout?.error = if (showError) {
            fragment.getString(R.string.error_email_verification)
        } else {
            null
        }
        fragment.emailLayout?.isErrorEnabled = showError
    }
}
