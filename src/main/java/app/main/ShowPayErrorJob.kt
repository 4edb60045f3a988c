package app.main

import app.ui.CardInfoFragment2
import ru.cyvezo.transport.activity.NewMainActivity

fun CardOperationFragment.showPayErrorJob() {
    this.navigateToTab(this.modeSecond)
    try {
        this.attachFragment = CardInfoFragment2()
        val childFragmentManager = this.getChildFragmentManager()
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        beginTransaction.e(
            2130772000,
            2130772003
        )
        val payErrorFragment = this.attachFragment!!
        beginTransaction.d(
            2131362139,
            payErrorFragment,
            "pay_error_fragment"
        )
        beginTransaction.h()
        this.setNavigationEnabled(false)

        val activity = this.getActivity() as NewMainActivity
        // A null selectedOperation throws here after the transaction steps already ran; the catch
        // then skips the header update.
        val string = if (this.getSharedModel().selectedOperation!!.type == 0) {
            // Type 0 gets this title; any other type gets the second one.
            this.getString(2131951687)
        } else {
            this.getString(2131951688)
        }

        NewMainActivity.updateHeader(
            8, string,
            null, activity, false
        )
    } catch (exception: Exception) {
    }
}
