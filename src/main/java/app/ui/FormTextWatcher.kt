/*
 * Checks and reformats edits in the feedback form's text fields, and mode picks which field an
 * instance serves. Modes 0, 1 and 2 act only in afterTextChanged. Each runs its check through
 * owner.feedbackViewModel() or FeedbackFragmentViewModel and, when the check passes, sets
 * isNameValid, isEmailValid or isPhoneValid to false. Any other mode serves owner.editCardNumber:
 * onTextChanged rewrites the text through SecureSettings.abbreviateText and moves the cursor, then
 * afterTextChanged shows or hides the number selector and handles a one-shot focus clear. All
 * shared state lives on owner; the watcher itself holds only mode.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.analytics2.SecureSettings
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel
import java.util.regex.Pattern

/**
 * The instance with a card-number mode must be the one added to owner.editCardNumber, because
 * onTextChanged removes and re-adds this exact object on that view.
 */
class FormTextWatcher(val owner: FeedbackFragment, val mode: Int) :
    TextWatcher {
    private fun beforeNameChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun beforeEmailChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun beforePhoneChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun beforeCardNumberChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun onNameChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun onEmailChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun onPhoneChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Following the TextWatcher contract, before characters starting at start were just replaced
     * by count new ones, and sequence already holds the result.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> return
            1 -> return
            2 -> return
            else -> {
                // Text of three characters or fewer is left as typed, and the return comes before
                // the listener is removed, so the listener stays attached.
                if (sequence == null || sequence.isEmpty() || sequence.length <= 3) {
                    return
                }
                // Reformat the card number and put the cursor back where the user was typing
                owner.editCardNumber.removeTextChangedListener(this)
                // All whitespace is stripped, so formatted holds the typed characters without
                // separators.
                val formattedRaw =
                    Pattern.compile("\\s+").matcher(sequence.toString()).replaceAll("")
                val formatted = formattedRaw.trim().toString()
                // Maps the cursor from the spaced text to the unspaced one by dropping one
                // position per four; for example, start 10 gives 10 - 10/4 = 8. Without spaces the
                // position is used as is.
                var selection =
                    if (sequence.contains(" ")) {
                        start - start / 4
                    } else {
                        start
                    }
                // A single-character deletion whose mapped position is divisible by 3 and not past
                // the end rebuilds the text without the character just before start as well. For
                // example, with start 6, head keeps indices 0 to 4 and tail resumes at index 6.
                if (before == 1 && selection % 3 == 0 && formatted.length > selection) {
                    val head =
                        if (start > 0) {
                            sequence.toString().substring(0, start - 1)
                        } else {
                            ""
                        }
                    val tail =
                        if (sequence.toString().length > start) sequence.toString()
                            .substring(start) else ""
                    val filteredRaw =
                        Pattern.compile("\\s+").matcher(head + tail).replaceAll("")
                    val filtered = filteredRaw.trim().toString()
                    owner.editCardNumber.setText(SecureSettings.abbreviateText(filtered, false))
                } else {
                    owner.editCardNumber.setText(
                        SecureSettings.abbreviateText(
                            formatted,
                            false
                        )
                    )
                }
                // Cursor positions are computed against the rewritten text, not the typed
                // sequence, and each branch caps the result at textLength; text is assumed
                // non-null here.
                val textLength = owner.editCardNumber.text!!.length
                val currentText = owner.editCardNumber.text
                var cursor = start
                if (currentText != null && currentText.contains(" ")) {
                    cursor =
                        if (count > 0) {
                            val totalLength = selection + count
                            // For an insertion, one extra position is added per three characters
                            // to step over separators. For example, selection 8 and count 1 give 9
                            // + 9/3 = 12, capped at textLength.
                            val adjusted = totalLength + totalLength / 3
                            if (adjusted > textLength) textLength else adjusted
                        } else if (before > 0) {
                            var updated = start
                            // For a deletion in 12-character text, the cursor becomes start +
                            // start - start % 3 (start 7 gives 13, then the cap applies).
                            // Otherwise it steps back one when start is a multiple of 4 or a
                            // single deletion hit a selection divisible by 3.
                            updated =
                                if (formatted.length == 12) {
                                    updated + start - updated % 3
                                } else if (updated % 4 == 0 || selection % 3 == 0 && before == 1) {
                                    updated - 1
                                } else {
                                    updated
                                }
                            when {
                                updated > textLength -> textLength
                                updated < 0 -> 0
                                else -> updated
                            }
                        } else {
                            // With nothing inserted or removed, the cursor goes to the end.
                            textLength
                        }
                    owner.editCardNumber.setSelection(cursor)
                } else {
                    // Without spaces, positions match one to one. An insertion puts the cursor at
                    // selection + count, and a deletion in text of at most 12 characters uses
                    // start + start - start % 3 (start 5 gives 8); all results are kept within the
                    // text bounds.
                    cursor =
                        if (count > 0) {
                            val updated = selection + count
                            if (updated > textLength) textLength else updated
                        } else if (before > 0) {
                            val updated = if (formatted.length <= 12) {
                                start + start - start % 3
                            } else {
                                start
                            }
                            when {
                                updated > textLength -> textLength
                                updated < 0 -> 0
                                else -> updated
                            }
                        } else {
                            textLength
                        }
                    owner.editCardNumber.setSelection(cursor)
                }
                owner.editCardNumber.addTextChangedListener(this)
            }
        }
    }

    /**
     * For modes 0 to 2, the flag is written only when the check passes; a failing value leaves it
     * as it was.
     */
    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val viewModel = owner.feedbackViewModel()
                val rawValue = editable.toString()
                if (viewModel.isMessageLengthAllowed(rawValue)) {
                    viewModel.isNameValid.value = false
                }
            }

            1 -> {
                val viewModel = owner.feedbackViewModel()
                val rawValue = editable.toString()
                if (FeedbackFragmentViewModel.isValidEmailOrEmpty(rawValue)) {
                    viewModel.isEmailValid.value = false
                }
            }

            2 -> {
                val viewModel = owner.feedbackViewModel()
                val filteredRaw =
                    FeedbackFragmentViewModel.stripControlCharacters(editable.toString())
                if (filteredRaw.isNotEmpty()) {
                    viewModel.isPhoneValid.value = false
                }
            }

            else -> {
                // The number selector shows while the card text is at most 18 characters and
                // owner.listItems has entries. Longer text or an empty list hides it.
                if (owner.editCardNumber.text.toString().length <= 18 && !owner.listItems.isEmpty()) {
                    owner.numberSelector.visibility = View.VISIBLE
                } else {
                    owner.numberSelector.visibility = View.GONE
                }
                // photoSelected works as a one-shot flag: the first card edit after it is set
                // removes focus from the field and resets the flag, so later edits keep focus.
                if (owner.photoSelected) {
                    owner.editCardNumber.clearFocus()
                    owner.photoSelected = false
                }
            }
        }
    }
}
