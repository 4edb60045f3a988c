package androidx.appcompat.view.menu

import android.view.View

/** Thin handle on appcompat's StandardMenuPopup (its showing state, popup window and anchor). */
class E_2(popup: Any) {
    private val popup = popup as StandardMenuPopup

    fun a(): Boolean = popup.isShowing

    val p: MenuWindowView get() = MenuWindowView(popup.mPopup)

    val F: View? get() = popup.mShownAnchorView

    fun dismiss() = popup.dismiss()
}
