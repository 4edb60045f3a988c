/*
 * On click, passes the sheet's quantity to its parent fragment, which must be a
 * CardBalanceFragment, then dismisses the sheet.
 */
package app.ui

import android.view.View

class CardBalanceClickListener(
    private val dialog: CompleteOperationBottomSheet,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val hostFragment = dialog.requireParentFragment() as CardBalanceFragment
        hostFragment.showOperation(dialog.quantity)
        dialog.dismiss()
    }
}
