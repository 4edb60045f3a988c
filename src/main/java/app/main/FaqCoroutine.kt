/*
 * Switches NewMainActivity's main container to a FaqFragment for the given faqId, which may be
 * null. Before the switch it resets the toolbar and hides the blue background, the keyboard, the
 * bottom sheets and any visible drawer sheet. The new fragment is kept in cardHistoryFragment.
 * Failures in dismissing the keyboard or in the switch itself are silently ignored.
 */
package app.main

import android.view.View
import app.ui.FaqFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

internal fun faqCoroutine(
    controller: NewMainActivity,
    faqId: Int?,
) {
    controller.updateToolbarState(
        state = controller.stateMain,
        homeActivity = null
    )

    controller.getBlueBG().visibility = View.GONE

    try {
        controller.dismissKeyboard()
    } catch (_: Exception) {
    }

    controller.dismissBottomSheets()
    controller.refreshCards()

    // A null drawer, or one that is not showing, is left alone.
    controller.drawerBottomSheet?.takeIf { it.isVisible }?.dismiss()

    try {
        controller.cardHistoryFragment = FaqFragment(faqId)
        controller.supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.content_fragment_container,
                controller.cardHistoryFragment!!,
                "faq_fragment"
            )
            commit()
        }

        controller.setHomeUpEnabled(false)
        controller.selectTransportTab(
            title = controller.getString(R.string.transport_list_faq_title),
            subtitle = null,
            isVisible = false
        )
    } catch (_: Exception) {
    }
}
