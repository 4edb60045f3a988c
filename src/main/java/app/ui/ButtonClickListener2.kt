/*
 * Several buttons share one listener class, and the selector index given at construction picks
 * which action a click runs. Every colour button writes the owner's selectedColor and calls its
 * highlight method with the same code. The confirm button calls the owner's controller with the
 * card number and then closes the sheet.
 */
package app.ui

import android.view.View
import android.view.inputmethod.EditorInfo

/** Click handlers of the card sheet: name entry, color choices and confirmation. */
class ButtonClickListener2(
    private val owner: FavoriteCardBottomSheet,
    private val selectorIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (selectorIndex) {
            // Sending IME_ACTION_DONE to the name field runs that field's own editor-action
            // handling, so that logic is not repeated here.
            0 -> owner.cardNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
            1 -> {
                // Indexes 1 to 3 give codes 6 to 8, and indexes 5 to 8 give codes 1 to 4. Every
                // other index falls to code 5.
                owner.selectedColor = 6
                owner.highlightSelectedColor(6)
            }
            2 -> {
                owner.selectedColor = 7
                owner.highlightSelectedColor(7)
            }
            3 -> {
                owner.selectedColor = 8
                owner.highlightSelectedColor(8)
            }
            4 -> {
                // cardNumber must be set before this button is tapped. With no controller, the
                // callback is skipped and the sheet still closes.
                owner.controller?.invoke(owner.cardNumber!!)
                owner.dismiss()
            }
            5 -> {
                owner.selectedColor = 1
                owner.highlightSelectedColor(1)
            }
            6 -> {
                owner.selectedColor = 2
                owner.highlightSelectedColor(2)
            }
            7 -> {
                owner.selectedColor = 3
                owner.highlightSelectedColor(3)
            }
            8 -> {
                owner.selectedColor = 4
                owner.highlightSelectedColor(4)
            }
            else -> {
                owner.selectedColor = 5
                owner.highlightSelectedColor(5)
            }
        }
    }
}
