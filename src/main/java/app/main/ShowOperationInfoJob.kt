/*
 * Opens the detail screen for one card operation inside CardOperationFragment. It switches to
 * modeNone and builds an OperationDetailFragment from the operation number, the item and the
 * shared card number. The fragment is kept in limitsFragment and added to
 * content_fragment_container under the tag "operations_info_fragment". Which fragment goes to k
 * depends on whether the list held in settingsFragment is showing. Any exception ends the method
 * silently, header update included.
 */
package app.main

import app.ui.OperationDetailFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.R

fun CardOperationFragment.showOperationInfoJob(operationNumber: Int, operationItem: OperationItem?) {
    this.navigateToTab(this.modeNone)
    try {
        this.limitsFragment = OperationDetailFragment(
            operationNumber,
            operationItem,
            this.getSharedModel().cardNumber,
            false
        )
        val listFragment = this.settingsFragment
        // If the list is absent or not visible, rootFragment is passed to k with
        // screen_enter_right. Otherwise the visible list is passed, with screen_enter_over.
        if (listFragment == null || !listFragment.isVisible()) {
            val childFragmentManager = this.getChildFragmentManager()
            val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
            beginTransaction.e(
                R.anim.screen_enter_right,
                R.anim.screen_hold
            )
            val rootFragment = this.rootFragment!!
            beginTransaction.k(rootFragment)
            val infoFragment = this.limitsFragment!!
            beginTransaction.c(
                R.id.content_fragment_container,
                infoFragment,
                "operations_info_fragment",
                1
            )
            beginTransaction.h()
        } else {
            val childFragmentManager2 = this.getChildFragmentManager()
            val beginTransaction2 = androidx.fragment.app.a_2(childFragmentManager2)
            beginTransaction2.e(
                R.anim.screen_enter_over,
                R.anim.screen_hold
            )
            val shownListFragment = this.settingsFragment!!
            beginTransaction2.k(shownListFragment)
            val infoFragment2 = this.limitsFragment!!
            beginTransaction2.c(
                R.id.content_fragment_container,
                infoFragment2,
                "operations_info_fragment",
                1
            )
            beginTransaction2.h()
        }
        this.setNavigationEnabled(true)
        // The subtitle is operation_number_format with operationNumber filled in; for 42, the
        // format's placeholder becomes 42.
        NewMainActivity.updateHeader(
            8, this.getString(R.string.title_operation_info),
            String.format(this.getString(R.string.operation_number_format), operationNumber),
            this.getActivity() as NewMainActivity, false
        )
    } catch (exception: Exception) {
    }
}
