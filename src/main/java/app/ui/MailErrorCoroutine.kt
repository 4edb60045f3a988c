package app.ui

import ru.cyvezo.transport.R

internal class MailErrorCoroutine(
    private val fragment: SignupEmailFragment,
    private val showError: Boolean
) {
    /**
     * The error text and the enabled flag are set together, so false both clears the message and
     * turns error display off.
     */
    fun show() {
        fragment.mailInputLayout.error = if (showError) {
            fragment.getString(R.string.error_email_verification)
        } else {
            null
        }
        fragment.mailInputLayout.isErrorEnabled = showError
    }
}
