package app.ui

import android.view.View

/**
 * A dialog button that only closes its dialog; kind is the caller's tag for the button and does
 * not change what a click does.
 */
class DialogButtonListener(private val dialog: AdBannerDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
