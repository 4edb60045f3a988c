package app.ui

import app.main.ProfileFragment
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.R

/**
 * Shows or clears the e-mail error on the e-mail input of [fragment].
 */
class EmailErrorCoroutine(
    private val fragment: EmailEditFragment,
    private val showError: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (fragment.requireParentFragment() as ProfileFragment).launchHideJob()
        // The error text and the enabled flag both follow showError, so false clears the message
        // and disables the error together.
        fragment.emailLayout.error = if (showError) fragment.getString(R.string.email_invalid) else null
        fragment.emailLayout.isErrorEnabled = showError
    }
}
