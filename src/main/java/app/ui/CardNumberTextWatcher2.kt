/*
 * Formats and sizes the card-number field on one of three screens, chosen by kind: 0 for
 * CardNumberFragment, 1 for FavoriteCardBottomSheet, and anything else for
 * VirtualCardBottomSheetFragment. For kind 0, onTextChanged strips whitespace, rewrites the field
 * through SecureSettings.abbreviateText and recomputes where the cursor belongs. The other kinds
 * route the before and on-change callbacks to helpers with empty bodies. afterTextChanged measures
 * the drawn text for every kind and steps the font size so the number fits. For kind 0 it then
 * validates the number and fetches cards. This watcher detaches itself before each change it makes
 * to the field and reattaches afterwards, so its own edits do not re-enter it.
 */
package app.ui

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import androidx.fragment.app.Fragment
import app.analytics2.SecureSettings

/**
 * The host must be the fragment type that kind names, because every callback casts it unchecked
 * and a mismatch throws ClassCastException. maxTextSize is in pixels, since it is compared with
 * textSize and applied with COMPLEX_UNIT_PX.
 */
class CardNumberTextWatcher2(
    private val host: Fragment,
    private val maxTextSize: Float,
    private val kind: Int,
) : TextWatcher {
    /**
     * This only dispatches on kind, and every target has an empty body, so nothing happens before
     * a change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (kind) {
            0 -> skipChange(s, start, count, after)
            1 -> skipBefore(s, start, count, after)
            else -> skipAfter(s, start, count, after)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {
                // Text of three characters or fewer is left as typed. The return comes before the
                // listener is removed, so nothing needs reattaching.
                if (s == null || s.isEmpty() || s.length <= 3) {
                    return
                }
                val fragment = host as CardNumberFragment
                // The watcher is detached because the setText below would otherwise call it again
                // from inside itself. It is reattached at the end of this branch.
                fragment.cardNumberEditText.removeTextChangedListener(this)

                // This is the entry with every whitespace run removed. Its length picks the cursor
                // rule further down.
                val cardString = s.toString().replace("\\s+".toRegex(), "").trim()

                // Position among the digits only, ignoring the group separators
                val st = if (s.contains(" ")) start - start / 4 else start

                // For example, if one character is deleted at start 8 in spaced text, st is 8 -
                // 8/4 = 6. Six divides by 3, so this branch applies when more than 6 characters
                // remain.
                if (before == 1 && st % 3 == 0 && cardString.length > st) {
                    // A separator was deleted: drop the character in front of it as well
                    val newString = if (start > 0) {
                        // s already lacks the deleted character, so cutting at start - 1 also
                        // removes the character just in front of the deletion point. At start 0
                        // there is nothing in front to remove.
                        s.toString().substring(0, start - 1)
                    } else {
                        ""
                    }
                    val lastString = if (s.toString().length > start) {
                        s.toString().substring(start)
                    } else {
                        ""
                    }
                    // The joined text is stripped of whitespace again before formatting, so spaces
                    // left in either half are not carried over.
                    val joinedString = newString + lastString
                    fragment.cardNumberEditText.setText(
                        SecureSettings.abbreviateText(joinedString.replace("\\s+".toRegex(), "").trim(), false),
                    )
                } else {
                    fragment.cardNumberEditText.setText(SecureSettings.abbreviateText(cardString, false))
                }

                // This is the length after reformatting. The cursor is clamped to it below because
                // setSelection throws for an index past the end.
                val txtLength = fragment.cardNumberEditText.text!!.length
                var cursorPosition = start

                val currentText = fragment.cardNumberEditText.text
                // Spaced output maps the position among the characters back to a position in the
                // text. Unspaced output uses the position directly.
                if (currentText != null && currentText.contains(" ")) {
                    if (count > 0) {
                        // When typing, the cursor goes after the inserted characters plus one
                        // place for each full group of three. For example, st 7 and count 1 give
                        // 8, then 8 / 3 + 8 = 10, clamped to the text length.
                        val typedPosition = st + count
                        cursorPosition = typedPosition / 3 + typedPosition
                        if (cursorPosition > txtLength) {
                            cursorPosition = txtLength
                        }
                    } else if (before > 0) {
                        // On deletion, a 12-character entry uses its own offset formula. Otherwise
                        // the cursor steps back one place when start is a multiple of 4, or when a
                        // single character was removed at a position st divisible by 3.
                        if (cardString.length == 12) {
                            cursorPosition = cursorPosition + cursorPosition - cursorPosition % 3
                        } else if (cursorPosition % 4 == 0 || st % 3 == 0 && before == 1) {
                            cursorPosition--
                        }
                        if (cursorPosition > txtLength) {
                            cursorPosition = txtLength
                        } else if (cursorPosition < 0) {
                            cursorPosition = 0
                        }
                    } else {
                        // When count and before are both zero, the cursor goes to the end.
                        cursorPosition = txtLength
                    }
                    fragment.cardNumberEditText.setSelection(cursorPosition)
                } else {
                    // When typing, the cursor goes count places past st, clamped to the text
                    // length.
                    if (count > 0) {
                        cursorPosition = st + count
                        if (cursorPosition > txtLength) {
                            cursorPosition = txtLength
                        }
                    } else if (before > 0) {
                        // On deletion, entries of 12 characters or fewer get the same offset
                        // formula as above. Longer entries keep start. Both are clamped into
                        // 0..txtLength.
                        if (cardString.length <= 12) {
                            cursorPosition = cursorPosition + cursorPosition - cursorPosition % 3
                        }
                        if (cursorPosition > txtLength) {
                            cursorPosition = txtLength
                        } else if (cursorPosition < 0) {
                            cursorPosition = 0
                        }
                    } else {
                        cursorPosition = txtLength
                    }
                    fragment.cardNumberEditText.setSelection(cursorPosition)
                }

                // The listener is reattached only after setText and setSelection are done, so the
                // next user edit reaches it again.
                fragment.cardNumberEditText.addTextChangedListener(this)
            }
            1 -> skipCount(s, start, before, count)
            else -> skipEdit(s, start, before, count)
        }
    }

    /**
     * Text taking 90 % or more of the available width shrinks the font by 5 %, and text under 85 %
     * grows it by 5 %. Anything in between keeps its size, which stops the size swinging back and
     * forth. Each call moves one step only, so a large gap closes over several edits.
     */
    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> {
                val fragment = host as CardNumberFragment
                fragment.cardNumberEditText.removeTextChangedListener(this)
                val rect = Rect()

                // For kind 0, the available width is the field width minus the action image width.
                // For example, a 1000 px field with a 100 px image leaves 900 px, so text of 810
                // px or more shrinks and text under 765 px grows.
                val parentView = fragment.cardNumberEditText.width - fragment.imageAction.width

                // Shrink or grow the font so the number fits the available width
                val textPaint = fragment.cardNumberEditText.paint
                textPaint.getTextBounds(
                    fragment.cardNumberEditText.text.toString(),
                    0,
                    fragment.cardNumberEditText.text.toString().length, rect,
                )

                if (rect.width() >= parentView * 0.9) {
                    fragment.cardNumberEditText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (fragment.cardNumberEditText.textSize * 0.95).toFloat(),
                    )
                } else if (rect.width() < parentView * 0.85) {
                    // Growth is capped: if another 5 % step would reach maxTextSize, the size is
                    // set to maxTextSize itself.
                    if (fragment.cardNumberEditText.textSize * 1.05 < maxTextSize) {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            (fragment.cardNumberEditText.textSize * 1.05).toFloat(),
                        )
                    } else {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            maxTextSize,
                        )
                    }
                }
                fragment.cardNumberEditText.addTextChangedListener(this)

                // Validation and the fetch run after the listener is back, on the text as it now
                // stands.
                fragment.cardNumberModel.validateNumber(fragment.cardNumberEditText.text.toString())
                fragment.fetchCards(0, false)
            }
            1 -> {
                val fragment = host as FavoriteCardBottomSheet
                fragment.cardNumberEditText.removeTextChangedListener(this)
                val rect = Rect()
                // The bottom-sheet kinds measure against the full field width, with no image
                // subtracted.
                val parentView = fragment.cardNumberEditText.width
                val textPaint = fragment.cardNumberEditText.paint
                textPaint.getTextBounds(
                    fragment.cardNumberEditText.text.toString(), 0,
                    fragment.cardNumberEditText.text.toString().length,
                    rect,
                )
                if (rect.width() >= parentView * 0.9) {
                    fragment.cardNumberEditText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (fragment.cardNumberEditText.textSize * 0.95).toFloat(),
                    )
                } else if (rect.width() < parentView * 0.85) {
                    if (fragment.cardNumberEditText.textSize * 1.05 < maxTextSize) {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            (fragment.cardNumberEditText.textSize * 1.05).toFloat(),
                        )
                    } else {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            maxTextSize,
                        )
                    }
                }
                fragment.cardNumberEditText.addTextChangedListener(this)
            }
            else -> {
                // This uses the same sizing as the previous branch on the virtual-card sheet's
                // field. No validation or fetch follows.
                val fragment = host as VirtualCardBottomSheetFragment
                fragment.cardNumberEditText.removeTextChangedListener(this)
                val rect = Rect()
                val parentView = fragment.cardNumberEditText.width
                val textPaint = fragment.cardNumberEditText.paint
                textPaint.getTextBounds(
                    fragment.cardNumberEditText.text.toString(), 0,
                    fragment.cardNumberEditText.text.toString().length,
                    rect,
                )
                if (rect.width() >= parentView * 0.9) {
                    fragment.cardNumberEditText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (fragment.cardNumberEditText.textSize * 0.95).toFloat(),
                    )
                } else if (rect.width() < parentView * 0.85) {
                    if (fragment.cardNumberEditText.textSize * 1.05 < maxTextSize) {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            (fragment.cardNumberEditText.textSize * 1.05).toFloat(),
                        )
                    } else {
                        fragment.cardNumberEditText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            maxTextSize,
                        )
                    }
                }
                fragment.cardNumberEditText.addTextChangedListener(this)
            }
        }
    }

    private fun skipChange(s: CharSequence?, start: Int, count: Int, after: Int) {}
    private fun skipBefore(s: CharSequence?, start: Int, count: Int, after: Int) {}
    private fun skipAfter(s: CharSequence?, start: Int, count: Int, after: Int) {}
    private fun skipCount(s: CharSequence?, start: Int, count: Int, after: Int) {}
    private fun skipEdit(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
