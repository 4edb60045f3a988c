/*
 * Opens the virtual cards list in ProfileFragment. It hides news icons, reopens the pageType
 * screen and shows loading. Then it stores a new VirtualCardsFragment in virtualCardsHolder and
 * adds it under "virtual_list_fragment" with screen_enter_over. Finally it shows navigation and
 * sets the header.
 */
package app.main

import app.ui.BaseMenuFragment
import app.ui.VirtualCardsFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

fun ProfileFragment.showVirtualListJob() {
    try {
        val newsMenuFragment: BaseMenuFragment? = this.cardsListFragment
        // The ?. skips this call when cardsListFragment is null, and other failures are ignored.
        newsMenuFragment?.hideNewsIcons()
    } catch (ignored: Exception) {
    }

    this.openScreenById(this.pageType)
    this.showLoading()
    this.virtualCardsHolder = VirtualCardsFragment()
    val childFragmentManager = this.getChildFragmentManager()
    val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
    beginTransaction.e(R.anim.screen_enter_over, R.anim.screen_hold)
    val virtualCardsFragment = this.virtualCardsHolder!!
    beginTransaction.c(R.id.content_fragment_container, virtualCardsFragment, "virtual_list_fragment", 1)
    beginTransaction.h()
    setNavVisible(true)
    NewMainActivity.updateHeader(
        8,
        this.getString(R.string.title_virtual_cards),
        null,
        this.getActivity() as NewMainActivity,
        false
    )
}
