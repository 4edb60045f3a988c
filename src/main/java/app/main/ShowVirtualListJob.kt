package app.main

import app.ui.BaseMenuFragment
import app.ui.VirtualCardsFragment
import ru.cyvezo.transport.activity.NewMainActivity

fun ProfileFragment.showVirtualListJob() {
    // Hiding the news icons is best-effort; a failure there must not stop the list from opening.
    try {
        val newsMenuFragment: BaseMenuFragment? = this.cardsListFragment
        newsMenuFragment?.hideNewsIcons()
    } catch (ignored: Exception) {
    }

    this.openScreenById(this.pageType)
    this.showLoading()
    // Nothing from here on is inside a try, so exceptions propagate to the caller.
    this.virtualCardsHolder = VirtualCardsFragment()
    val childFragmentManager = this.getChildFragmentManager()
    val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
    beginTransaction.e(2130772000, 2130772003)
    val virtualCardsFragment = this.virtualCardsHolder!!
    beginTransaction.c(2131362139, virtualCardsFragment, "virtual_list_fragment", 1)
    beginTransaction.h()
    setNavVisible(true)
    NewMainActivity.updateHeader(
        8,
        this.getString(2131952263),
        null,
        this.getActivity() as NewMainActivity,
        false
    )
}
