package androidx.appcompat.view.menu

import android.view.View

/** Thin handle on appcompat's CascadingMenuPopup (its showing state, shown submenus and anchor). */
class h_2(popup: Any) {
    private val popup = popup as CascadingMenuPopup

    fun a(): Boolean = popup.isShowing

    /** The submenus shown now, outermost first. */
    val p: List<g_2>
        get() = (popup.mShowingMenus as List<*>).map { info ->
            // CascadingMenuInfo is private to the popup; its public window field is read reflectively.
            g_2(info!!.javaClass.getField("window").get(info) as androidx.appcompat.widget.MenuPopupWindow)
        }

    val H: View? get() = popup.mShownAnchorView

    fun dismiss() = popup.dismiss()
}
