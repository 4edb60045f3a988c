/*
 * Switches NewMainActivity's main container to a new MapCameraFragment, kept in menuFragment.
 * Before the switch it resets the toolbar, hides the blue background and dismisses bottom sheets,
 * the snackbar, the keyboard and any visible drawer sheet. A failed keyboard dismissal is ignored,
 * but a failed switch falls back to refreshHome.
 */
package app.main

import android.view.View
import app.ui.MapCameraFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

internal fun mapCoroutine(
    controller: NewMainActivity,
) {
    controller.updateToolbarState(
        state = controller.stateMain,
        homeActivity = null
    )

    controller.getBlueBG().visibility = View.GONE
    controller.dismissBottomSheets()
    controller.dismissSnackbar()

    try {
        controller.dismissKeyboard()
    } catch (_: Exception) {
    }

    controller.refreshCards()

    // A null drawer, or one that is not showing, is left alone.
    controller.drawerBottomSheet?.takeIf { it.isVisible }?.dismiss()

    try {
        controller.menuFragment = MapCameraFragment()
        controller.supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.content_fragment_container,
                controller.menuFragment!!,
                "map_fragment"
            )
            commit()
        }

        controller.setHomeUpEnabled(false)
        controller.selectTransportTab(
            title = controller.getString(R.string.transport_list_map_title),
            subtitle = null,
            isVisible = false
        )
    } catch (_: Exception) {
        controller.refreshHome()
    }
}
