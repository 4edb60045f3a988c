/*
 * Keeps the sheet root's background and close-button visibility in step with BottomSheetBehavior
 * callbacks, acting only while the fragment's style is positive and its root view exists. Here
 * style works as a minimum height: the expanded background and a visible close button appear only
 * when the sheet is fully open and root is at least that tall. In every other case that is
 * handled, the collapsed background is used and the button is hidden.
 */
package app.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.cyvezo.transport.R

/**
 * Switches the sheet layout background and the close button's visibility according to the
 * Bottom Sheet state and the height of the sheet layout.
 */
class BottomSheetStateListener(private val fragment: BottomSheetBaseDialogFragment) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (fragment.style > 0 && fragment._root != null) {
            // slideOffset is 1 only when the sheet is fully expanded, so any partial slide gets
            // the collapsed look.
            if (slideOffset < 1) {
                fragment.root.setBackgroundResource(R.drawable.bg_bottom_sheet_collapsed)
                if (fragment._closeButton != null) {
                    fragment.closeButton.visibility = View.GONE
                }
            } else {
                // Example: with style 600, a root 500 px tall keeps the collapsed look even at
                // full expansion.
                if (fragment.root.height >= fragment.style) {
                    fragment.root.setBackgroundResource(R.drawable.bg_bottom_sheet_expanded)
                    if (fragment._closeButton != null) {
                        fragment.closeButton.visibility = View.VISIBLE
                    }
                } else {
                    fragment.root.setBackgroundResource(R.drawable.bg_bottom_sheet_collapsed)
                    if (fragment._closeButton != null) {
                        fragment.closeButton.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Unlike onSlide, only EXPANDED (with a tall enough root) and COLLAPSED change anything here;
     * dragging, settling and other states leave the current look as it is.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (fragment.style > 0 && fragment._root != null) {
            if (BottomSheetBehavior.STATE_EXPANDED == newState && fragment.root.height >= fragment.style) {
                fragment.root.setBackgroundResource(R.drawable.bg_bottom_sheet_expanded)
                if (fragment._closeButton != null) fragment.closeButton.visibility = View.VISIBLE
            }
            if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                fragment.root.setBackgroundResource(R.drawable.bg_bottom_sheet_collapsed)
                if (fragment._closeButton != null) fragment.closeButton.visibility = View.GONE
            }
        }
    }
}
