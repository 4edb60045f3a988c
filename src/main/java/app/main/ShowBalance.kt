/*
 * Shows the balance screen on the modeSecond tab in one of two ways: it builds a new
 * CardBalanceFragment as "balance_fragment", or, when stepping back from limits, it works on the
 * two fragments the host already holds. Both paths enable navigation and set the balance title.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.CardBalanceFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowBalance(private val host: CardOperationFragment, private val reverse: Boolean) {

    fun show() {
        host.navigateToTab(host.modeSecond)
        var enter = R.anim.screen_hold
        val fragment = host.limitsFragment
        val fragment2 = host.rootFragment
        // The reuse branch needs reverse, a non-null visible limitsFragment and a non-null hidden
        // rootFragment; reverse with a null rootFragment builds a new one instead.
        if (!reverse || fragment == null || !fragment.isVisible || fragment2 == null || !fragment2.isHidden) {
            // Going back passes the shared model's balance to the new fragment; going forward
            // passes null.
            host.rootFragment = CardBalanceFragment(if (reverse) host.getSharedModel().balance else null)
            a_2(host.childFragmentManager).apply {
                e(if (!reverse) R.anim.screen_enter_right else R.anim.screen_hold, if (reverse) R.anim.screen_exit_right else enter)
                d(R.id.content_fragment_container, host.rootFragment!!, "balance_fragment")
            }.h()
        } else {
            // Returning back: hide the limits screen and reveal the already existing balance screen
            a_2(host.childFragmentManager).apply {
                e(R.anim.screen_hold, R.anim.screen_exit_left)
                l(fragment)
                m(fragment2)
            }.h()
        }
        host.setNavigationEnabled(true)
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(R.string.title_balance),
            null,
            activity,
            false
        )
    }
}
