package app.ui

import androidx.fragment.app.FragmentManager

// The home screen's blocking sheet: the non-cancellable restore message (mListSheet) covers the
// screen while the virtual cards are being processed.

fun HomeFragment.showOverlay(fragmentManager: FragmentManager) {
    val sheet = mListSheet ?: return
    if (!sheet.isAdded && !fragmentManager.isStateSaved) {
        sheet.show(fragmentManager, VirtualCardRestoreMessageFragment.TAG)
    }
}

fun HomeFragment.hideOverlay() {
    mListSheet?.let { if (it.isAdded) it.dismissAllowingStateLoss() }
}

fun HomeFragment.isOverlayShowing(): Boolean = mListSheet?.isVisible == true

/** Whether the sheet may be dismissed by back or an outside tap. */
var BaseBottomSheetDialog.canCancel: Boolean
    get() = isCancelable
    set(value) {
        isCancelable = value
    }
