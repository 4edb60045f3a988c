package androidx.appcompat.view.menu

/** Thin handle on one shown submenu of appcompat's CascadingMenuPopup; a is its popup window. */
class g_2 internal constructor(window: androidx.appcompat.widget.MenuPopupWindow) {
    val a = MenuWindowView(window)
}
