package app.main

import androidx.fragment.app.Fragment
import app.ui.BaseMenuFragment
import app.ui.SettingsFragment
import ru.cyvezo.transport.activity.NewMainActivity

fun ProfileFragment.openSettingsJob(reverse: Boolean) {
    this.openScreenById(this.pageType)

    if (this.cardsListFragment != null && this.cardsListFragment!!.isVisible()) {
        this.cardsListFragment?.refresh()

        // ИЩЕМ СУЩЕСТВУЮЩИЙ
        var existingFragment: Fragment? = null
        // The checks run in this fixed order and each visible match overwrites the previous one,
        // so the last visible fragment in the list wins.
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
        // If none of the fragments above is visible, existingFragment stays null, the !! below
        // throws, and the catch silently skips this whole block.
        try {
            val childFragmentManager = this.getChildFragmentManager()
            val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
            beginTransaction.e(2130772001, 2130772001)
            beginTransaction.l(existingFragment!!)
            beginTransaction.i(false, true)
        } catch (ignored: Exception) {
        }
    } else {
        // A fresh SettingsFragment replaces cardsListFragment on every call that reaches this
        // branch.
        this.cardsListFragment = SettingsFragment()
        val childFragmentManager = this.getChildFragmentManager()
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        // reverse swaps both values: false passes (2130772002, 2130771999), true passes
        // (2130772003, 2130772001).
        beginTransaction.e(
            (if (!reverse) 2130772002 else 2130772003),
            (if (!reverse) 2130771999 else 2130772001)
        )
        val newFragment = this.cardsListFragment!!
        beginTransaction.d(
            2131362139,
            newFragment,
            "settings_fragment"
        )
        beginTransaction.i(false, true)
    }

    this.setNavVisible(false)
    // Refreshing the menu icons is best-effort; any exception is swallowed so the header update
    // below still runs.
    try {
        val menuFragment: BaseMenuFragment? = this.cardsListFragment
        if (menuFragment != null) {
            menuFragment.iconsVisible = true
            menuFragment.refreshNewsIcons()
        }
    } catch (ignored: Exception) {
    }
    NewMainActivity.updateHeader(
        8,
        this.getString(2131951693),
        null,
        this.getActivity() as NewMainActivity,
        false
    )
}
