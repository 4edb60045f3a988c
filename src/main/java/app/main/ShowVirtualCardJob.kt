/*
 * Opens a VirtualCardFragment in FastPayActivity's content container under the tag
 * "virtual_card_fragment". First it hides the blue background, dismisses any snackbar and applies
 * modeSecondary. The fragment is built from the card number, the display flags and cardSelected,
 * then kept in loadingFragment. After the fragment chain, the method turns off the home button,
 * shows the virtual card title with lastTitle and refreshes card widgets. Exceptions inside the
 * try are dropped.
 */
package app.main

import android.view.View
import app.ui.VirtualCardFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity

fun FastPayActivity.showVirtualCardJob(showBalance: Boolean, showLimit: Boolean, cardNumber: String?, withPin: Boolean, useSlideUp: Boolean) {
    blueBG.setVisibility(View.GONE)
    dismissSnackbar()
    applyMode(modeSecondary, null)
    setFragmentShown(true)

    try {
        // The constructor takes its arguments in a different order from this method: cardNumber
        // first, then showBalance, showLimit and withPin.
        this.loadingFragment = VirtualCardFragment(
            cardNumber,
            showBalance,
            showLimit,
            withPin,
            this.cardSelected
        )

        val childFragmentManager = this.supportFragmentManager
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        // useSlideUp true passes (R.anim.screen_hold, R.anim.screen_hold); false passes (R.anim.screen_enter_right, R.anim.screen_exit_left).
        beginTransaction.e(if (useSlideUp) R.anim.screen_hold else R.anim.screen_enter_right, if (!useSlideUp) R.anim.screen_exit_left else R.anim.screen_hold)
        val viewCardFragment = this.loadingFragment!!
        beginTransaction.d(R.id.content_fragment_container, viewCardFragment, "virtual_card_fragment")
        beginTransaction.h()
        setHomeButtonEnabled(false)
        showTitle(getString(R.string.title_virtual_card), lastTitle, true)

        App.updateCardWidgets()
    } catch (ignored: Exception) {
    }
}
