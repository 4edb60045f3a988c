/*
 * Shows the operations list in CardOperationFragment, either by building a new CardsListFragment
 * or by reusing a hidden one when coming back from the detail screen. A new list is stored in
 * settingsFragment and added under the tag "operations_list_fragment". Either path enables
 * navigation and sets the header, with the card number masked as the subtitle.
 */
package app.main

import app.ui.CardsListFragment
import app.analytics2.SecureSettings
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

fun CardOperationFragment.showOperationsListJob(fromInfo: Boolean) {
    this.navigateToTab(this.modeNone)
    try {
        val infoFragment = this.limitsFragment
        val listFragment = this.settingsFragment

        // The existing list is reused only when all of these hold: fromInfo is true,
        // limitsFragment is visible, and settingsFragment exists and is hidden. Any other case
        // builds a new list.
        if (!fromInfo || infoFragment == null || !infoFragment.isVisible() || listFragment == null || !listFragment.isHidden()) {
            // When the shared cardType equals allCardsType, the list gets every card value;
            // otherwise it gets a one-item list with the current card number.
            val list = if (this.getSharedModel().cardType == this.getSharedModel().allCardsType) {
                this.getSharedModel().cards.values.toList()
            } else {
                listOf(this.getSharedModel().cardNumber)
            }

            val cardsListFragment = CardsListFragment(list, this.getSharedModel().cardNumber)
            this.settingsFragment = cardsListFragment

            val childFragmentManager = this.getChildFragmentManager()
            val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
            // fromInfo false passes (screen_enter_right, screen_hold); true passes (screen_hold,
            // screen_exit_right).
            beginTransaction.e(
                (if (!fromInfo) R.anim.screen_enter_right else R.anim.screen_hold),
                (if (!fromInfo) R.anim.screen_hold else R.anim.screen_exit_right)
            )
            beginTransaction.d(
                R.id.content_fragment_container,
                cardsListFragment,
                "operations_list_fragment"
            )
            beginTransaction.h()
        } else {
            // On the reuse path, limitsFragment goes to l and the hidden settingsFragment goes to
            // m, both in one chain.
            val childFragmentManager2 = this.getChildFragmentManager()
            val beginTransaction2 = androidx.fragment.app.a_2(childFragmentManager2)
            beginTransaction2.e(
                R.anim.screen_hold,
                R.anim.screen_exit_right
            )
            beginTransaction2.l(this.limitsFragment!!)
            beginTransaction2.m(this.settingsFragment!!)
            beginTransaction2.h()
        }

        this.setNavigationEnabled(true)
        NewMainActivity.updateHeader(
            8, this.getString(R.string.title_operations),
            SecureSettings.mask(this.getSharedModel().cardNumber, this.getSharedModel().cardType, false),
            this.getActivity() as NewMainActivity, false
        )
    } catch (exception: Exception) {
    }
}
