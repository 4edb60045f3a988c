/*
 * Switches the main activity to the city map screen. It resets the toolbar, hides the blue
 * background, closes the sheets, snackbar, keyboard and any visible drawer sheet, and refreshes
 * cards. It then places a new CityMapFragment in the content container under the
 * "openmap_fragment" tag. If building or committing that screen throws, the activity falls back to
 * refreshHome.
 */
package app.main

import androidx.fragment.app.a_2 as BackStackRecord
import app.ui.CityMapFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

suspend fun NewMainActivity.openMap() {
    updateToolbarState(this.stateMain, null)
    this.getBlueBG().visibility = 8

    dismissBottomSheets()
    dismissSnackbar()

    // Keyboard dismissal errors are ignored so they cannot stop the switch to the map.
    try {
        dismissKeyboard()
    } catch (e: Exception) {}

    refreshCards()

    this.drawerBottomSheet
        ?.takeIf { it.isVisible }
        ?.dismiss()

    try {
        this.listFragment = CityMapFragment()

        val fragmentManager = supportFragmentManager

        BackStackRecord(fragmentManager).apply {
            d(
                R.id.content_fragment_container,
                this@openMap.listFragment!!,
                "openmap_fragment"
            )
            h()
        }

        setHomeUpEnabled(false)

        val title =
            getString(R.string.city_cards_map)

        NewMainActivity.updateTitle(
            8,
            title,
            null,
            this,
            false
        )
    } catch (e: Exception) {
        this.refreshHome()
    }
}
