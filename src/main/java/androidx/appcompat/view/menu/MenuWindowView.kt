package androidx.appcompat.view.menu

import androidx.appcompat.widget.MenuPopupWindow

/** Thin view of a menu's popup window: K0 is its modal flag, show() hands on to the window. */
class MenuWindowView internal constructor(private val window: MenuPopupWindow) {
    val K0: Boolean get() = window.isModal

    fun show() = window.show()
}
