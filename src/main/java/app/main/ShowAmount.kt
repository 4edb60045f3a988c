/*
 * Switches the card operation host to the amount screen: it moves to the modeSecond tab, keeps a
 * new CardAmountFragment in tariffFragment, and hands it to an a_2 on the child fragment manager
 * with the content container and the tag "amount_fragment". It then enables navigation and sets
 * the toolbar title.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.CardAmountFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowAmount(private val host: CardOperationFragment, private val reverse: Boolean) {

    fun show() {
        host.navigateToTab(host.modeSecond)
        host.tariffFragment = CardAmountFragment()
        a_2(host.childFragmentManager).apply {
            // When reverse is false this passes R.anim.screen_enter_over and R.anim.screen_hold. When
            // reverse is true it passes R.anim.screen_hold and R.anim.screen_exit_right.
            e(
                if (!reverse) R.anim.screen_enter_over else R.anim.screen_hold,
                if (reverse) R.anim.screen_exit_right else R.anim.screen_hold
            )
            d(R.id.content_fragment_container, host.tariffFragment!!, "amount_fragment")
        }.h()
        host.setNavigationEnabled(true)
        val activity = host.activity as NewMainActivity
        // An operationItem type of 0 picks title_buy_pass, and any other value picks title_top_up;
        // a null operationItem throws, because nothing here catches it.
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(
                if (host.getSharedModel().operationItem!!.type == 0)
                    R.string.title_buy_pass
                else
                    R.string.title_top_up
            ),
            null,
            activity,
            false
        )
    }
}
