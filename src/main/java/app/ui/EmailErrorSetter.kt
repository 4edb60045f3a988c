/*
 * Shows or clears the incorrect-email error on the fragment's email input layout, depending on
 * showError.
 */
package app.ui

import ru.cyvezo.transport.R

class EmailErrorSetter(
    private val fragment: EmailInputFragment,
    private val showError: Boolean
) {
    suspend operator fun invoke() {
        fragment.emailInputLayout.error =
            if (showError) fragment.getString(R.string.incorrect_email) else null
        fragment.emailInputLayout.isErrorEnabled = showError
    }
}
