/*
 * Builds the bottom-sheet dialog that subclasses share, and they cannot override how it is built.
 * Each dialog gets a state callback bound to this fragment and a half-strength background dim. If
 * the constructor flag is set, it also gets a show listener. Once the dialog starts on API 27 or
 * later, the sheet container stops fitting system windows. Subclasses assign root and closeButton,
 * and the nullable accessors read them without throwing before assignment.
 */
package app.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BottomSheetBaseDialogFragment(
    val style: Int,
    private val hasShowListener: Boolean
) : HiltBottomSheetFragment() {
    lateinit var root: View

    lateinit var closeButton: View

    /** The lateinit views above, or null while they are not set yet. */
    val _root: View? get() = if (::root.isInitialized) root else null
    val _closeButton: View? get() = if (::closeButton.isInitialized) closeButton else null

    /**
     * The no-argument form passes style 0 and no show listener, so ExpandOnShowListener is never
     * attached.
     */
    constructor() : this(0, false)

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Both the window check and the API check must pass before the container's
            // fitsSystemWindows is turned off; on older devices the default stays.
            if (dialog.window != null && Build.VERSION.SDK_INT >= 27) {
                dialog
                    .window!!
                    .findViewById<View>(com.google.android.material.R.id.container)
                    .fitsSystemWindows = false
            }
        }
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        if (hasShowListener) {
            dialog.setOnShowListener(ExpandOnShowListener())
        }
        dialog.behavior.addBottomSheetCallback(BottomSheetStateListener(this))

        dialog.window?.setDimAmount(0.5f)
        return dialog
    }
}
