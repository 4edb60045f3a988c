/*
 * One TextWatcher class serves two roles, chosen by handler. With 0, the text is validated once in
 * afterTextChanged. With any other value, each onTextChanged validates the fragment's editEmail
 * text and also runs checkEmailChanged.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher

class EmailTextWatcher(
    val field: EmailEditFragment,
    val handler: Int
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (handler) {
            0 -> field.viewModel.validateEmail(s.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (handler) {
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (handler) {
            // Handler 0 does its work in afterTextChanged instead.
            0 -> {}
            else -> {
                var emailEditFragment = field
                emailEditFragment.viewModel.validateEmail(
                    emailEditFragment.editEmail.text.toString()
                )
                emailEditFragment = field
                emailEditFragment.viewModel.checkEmailChanged(
                    emailEditFragment.editEmail.text.toString()
                )
            }
        }
    }
}
