package app.ui

import android.view.Menu
import android.view.MenuItem

/**
 * Adds an options-menu item with a title, an icon and a MenuItem.SHOW_AS_ACTION_* flag; [onClick]
 * answers whether the tap was handled.
 */
fun Menu.add(titleRes: Int, iconRes: Int, showAsAction: Int, onClick: () -> Boolean): MenuItem =
    add(titleRes).apply {
        setIcon(iconRes)
        setShowAsAction(showAsAction)
        setOnMenuItemClickListener { onClick() }
    }
