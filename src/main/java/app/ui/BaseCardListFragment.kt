package app.ui

import android.view.View

/** Bottom sheet holding one selection list (themes, cards); the list view is its root. */
abstract class BaseCardListFragment(type: Int, expandOnShow: Boolean) : BottomSheetBaseDialogFragment(type, expandOnShow) {
    @JvmName("setRootView")
    fun setRoot(view: View) {
        root = view
    }
}
