/*
 * Moves ProfileFragment to its settings screen, or works on whatever screen sits over an already
 * visible settings list. When cardsListFragment is visible, the method refreshes it, picks one
 * visible fragment and passes it to l with screen_exit_right for both resources. Otherwise it
 * stores a new SettingsFragment in cardsListFragment and passes it to d under the tag
 * "settings_fragment". Both paths then hide navigation, turn on the menu's icons and set the
 * activity header to the settings title.
 */
package app.main

import androidx.fragment.app.Fragment
import app.ui.BaseMenuFragment
import app.ui.SettingsFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

fun ProfileFragment.openSettingsJob(reverse: Boolean) {
    this.openScreenById(this.pageType)

    if (this.cardsListFragment != null && this.cardsListFragment!!.isVisible()) {
        this.cardsListFragment?.refresh()

        // ИЩЕМ СУЩЕСТВУЮЩИЙ
        var existingFragment: Fragment? = null
        // The checks run in a fixed order and each match overwrites the one before, so the last
        // visible fragment in this list wins; with paymentFragment and mapFragment both visible,
        // mapFragment is chosen.
        if (this.paymentFragment != null && this.paymentFragment!!.isVisible()) {
            existingFragment = this.paymentFragment
        }
        if (this.passFragment != null && this.passFragment!!.isVisible()) {
            existingFragment = this.passFragment
        }
        if (this.infoFragment != null && this.infoFragment!!.isVisible()) {
            existingFragment = this.infoFragment
        }
        if (this.virtualCardsHolder != null && this.virtualCardsHolder!!.isVisible()) {
            existingFragment = this.virtualCardsHolder
        }
        if (this.settingsFragment != null && this.settingsFragment!!.isVisible()) {
            existingFragment = this.settingsFragment
        }
        if (this.qrFragment != null && this.qrFragment!!.isVisible()) {
            existingFragment = this.qrFragment
        }
        if (this.mapFragment != null && this.mapFragment!!.isVisible()) {
            existingFragment = this.mapFragment
        }
        if (this.cardFragment != null && this.cardFragment!!.isVisible()) {
            existingFragment = this.cardFragment
        }
        // An overlay first hands passFragment to l in its own chain ending in h. Only then does
        // the overlay become the chosen fragment. Failures in that chain are ignored.
        if (this.overlayFragment != null && this.overlayFragment!!.isVisible()) {
            try {
                val childFragmentManager = this.getChildFragmentManager()
                val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
                beginTransaction.l(this.passFragment!!)
                beginTransaction.h()
            } catch (ignored: Exception) {
            }
            existingFragment = this.overlayFragment
        }
        // Any exception from this chain is discarded, so the menu and header steps below still
        // run.
        try {
            val childFragmentManager = this.getChildFragmentManager()
            val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
            beginTransaction.e(R.anim.screen_exit_right, R.anim.screen_exit_right)
            beginTransaction.l(existingFragment!!)
            beginTransaction.i(false, true)
        } catch (ignored: Exception) {
        }
    } else {
        // Storing the new instance in cardsListFragment lets a later call, once it is visible,
        // take the branch above.
        this.cardsListFragment = SettingsFragment()
        val childFragmentManager = this.getChildFragmentManager()
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        // reverse swaps both values: false passes (R.anim.screen_enter_right, R.anim.screen_exit_left), true passes
        // (R.anim.screen_hold, R.anim.screen_exit_right).
        beginTransaction.e(
            (if (!reverse) R.anim.screen_enter_right else R.anim.screen_hold),
            (if (!reverse) R.anim.screen_exit_left else R.anim.screen_exit_right)
        )
        val newFragment = this.cardsListFragment!!
        beginTransaction.d(
            R.id.content_fragment_container,
            newFragment,
            "settings_fragment"
        )
        beginTransaction.i(false, true)
    }

    this.setNavVisible(false)
    try {
        // This step runs after either branch. Failures while refreshing news icons are ignored, so
        // the header is still updated.
        val menuFragment: BaseMenuFragment? = this.cardsListFragment
        if (menuFragment != null) {
            menuFragment.iconsVisible = true
            menuFragment.refreshNewsIcons()
        }
    } catch (ignored: Exception) {
    }
    // Besides the fixed 8 and false, the header gets the localized settings title and no subtitle.
    // The host activity is cast to NewMainActivity, which throws ClassCastException if it is
    // another type.
    NewMainActivity.updateHeader(
        8,
        this.getString(R.string.title_settings),
        null,
        this.getActivity() as NewMainActivity,
        false
    )
}
