/*
 * Reacts to edits of the card number field on FavoriteCardBottomSheet, with type choosing the
 * behaviour. Type 0 posts a ViewUpdateRunnable to the UI thread after every change. Any other type
 * rewrites the field once it holds more than three characters: it strips all whitespace, passes
 * the result to SecureSettings.abbreviateText and moves the caret to the end.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import app.analytics2.SecureSettings
import java.util.regex.Pattern

class CardNumberTextWatcher(val fragment: FavoriteCardBottomSheet, val type: Int) : TextWatcher {

    private fun onPreChange(s: CharSequence?, start: Int, count: Int, after: Int) {}
    private fun onPostChange(s: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun onTextEdit(charSeq: CharSequence?, start: Int, oldLen: Int, before: Int) {}
    private fun clearInput(s: Editable?) {
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (type) {
            0 -> {
            }
            else -> {
                // Null text and text of three characters or fewer are left as typed, so "123"
                // stays untouched while "1234" is rewritten.
                if (!charSequence.isNullOrEmpty() && charSequence!!.length > 3) {
                    val notyTextEdit = fragment.cardNumberEditText
                    // Detach while reformatting so setText does not re-enter this watcher
                    notyTextEdit.removeTextChangedListener(this)
                    // Whitespace is removed before abbreviateText, so "1234 5678" reaches it as
                    // "12345678".
                    notyTextEdit.setText(SecureSettings.abbreviateText(Pattern.compile("\\s+").matcher(charSequence.toString()).replaceAll(""), false))
                    // Puts the caret after the rewritten text so typing continues at the end.
                    notyTextEdit.setSelection(notyTextEdit.text!!.length)
                    notyTextEdit.addTextChangedListener(this)
                }
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (type) {
            0 -> {
                val t = fragment
                t.requireActivity().runOnUiThread(ViewUpdateRunnable(0, t, false))
            }
            else -> {
            }
        }
    }
}
