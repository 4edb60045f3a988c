/*
 * Handles clicks in the add-card dialog, with the action picked by the id given at construction.
 * Id 0 submits the card name field as if Done were pressed on the keyboard. Id 4 passes the card
 * id and number to the optional navigator, then dismisses the dialog, and every other id stores a
 * colour index and applies it.
 */
package app.ui

import android.view.View
import android.view.inputmethod.EditorInfo

class ClickActionListener(
    private val fragment: AddCardDialogFragment,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> fragment.cardNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
            // Ids 1 to 3 map to colours 6 to 8, ids 5 to 8 map to colours 1 to 4, and any other id
            // maps to 5. selectedColor is set before selectColor is called, so the fragment keeps
            // the chosen value.
            1 -> {
                fragment.selectedColor = 6
                fragment.selectColor(fragment.selectedColor)
            }
            2 -> {
                fragment.selectedColor = 7
                fragment.selectColor(fragment.selectedColor)
            }
            3 -> {
                fragment.selectedColor = 8
                fragment.selectColor(fragment.selectedColor)
            }
            4 -> {
                val navigator = fragment.navigator
                if (navigator != null) {
                    navigator.invoke(fragment.cardId, fragment.cardNumber)
                }
                // Dismisses the dialog even when no navigator is set.
                fragment.dismiss()
            }
            5 -> {
                fragment.selectedColor = 1
                fragment.selectColor(fragment.selectedColor)
            }
            6 -> {
                fragment.selectedColor = 2
                fragment.selectColor(fragment.selectedColor)
            }
            7 -> {
                fragment.selectedColor = 3
                fragment.selectColor(fragment.selectedColor)
            }
            8 -> {
                fragment.selectedColor = 4
                fragment.selectColor(fragment.selectedColor)
            }
            else -> {
                fragment.selectedColor = 5
                fragment.selectColor(fragment.selectedColor)
            }
        }
    }
}
