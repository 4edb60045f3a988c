/*
 * When a bottom sheet dialog is shown, this finds its standard sheet container and forces it fully
 * expanded rather than leaving it at its default height. The dialog must be a BottomSheetDialog,
 * or the cast throws.
 */
package app.ui

import android.content.DialogInterface
import android.widget.FrameLayout
import ru.cyvezo.transport.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExpandOnShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from<FrameLayout>(
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            )
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
