/*
 * Shows a CardInfoFragment2 for a payment error in CardOperationFragment: switches to modeSecond,
 * keeps the fragment in attachFragment and adds it under "pay_error_fragment" with
 * screen_enter_over.
 */
package app.main

import app.ui.CardInfoFragment2
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

fun CardOperationFragment.showPayErrorJob() {
    this.navigateToTab(this.modeSecond)
    try {
        this.attachFragment = CardInfoFragment2()
        val childFragmentManager = this.getChildFragmentManager()
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        beginTransaction.e(
            R.anim.screen_enter_over,
            R.anim.screen_hold
        )
        val payErrorFragment = this.attachFragment!!
        beginTransaction.d(
            R.id.content_fragment_container,
            payErrorFragment,
            "pay_error_fragment"
        )
        beginTransaction.h()
        // Navigation is disabled here, while the list and detail screens enable it.
        this.setNavigationEnabled(false)

        val activity = this.getActivity() as NewMainActivity
        // Operation type 0 picks the buy-pass title and any other type picks top-up. A null
        // selectedOperation throws, and the catch skips the header update.
        val string = if (this.getSharedModel().selectedOperation!!.type == 0) {
            this.getString(R.string.title_buy_pass)
        } else {
            this.getString(R.string.title_top_up)
        }

        NewMainActivity.updateHeader(
            8, string,
            null, activity, false
        )
    } catch (exception: Exception) {
    }
}
