/*
 * Shows or clears the fill-the-field error on the feedback message input; both the text and the
 * enabled state follow showError.
 */
package app.ui

import ru.cyvezo.transport.R

class MessageErrorCoroutine(
    private val fragment: FeedbackFragment,
    private val showError: Boolean
) {

    fun showErrorState() {
        fragment.messageInputLayout.error = if (showError) fragment.getString(R.string.fill_the_field) else null
        fragment.messageInputLayout.isErrorEnabled = showError
    }
}
