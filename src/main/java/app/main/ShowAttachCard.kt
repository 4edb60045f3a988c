/*
 * Shows the card attach screen on the modeNone tab. A new NfcCardFragment2 is kept in
 * cardInfoFragment and placed in the content container as "attach_card_fragment", navigation is
 * disabled, and the toolbar gets the buy or top-up title.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.NfcCardFragment2
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowAttachCard(private val host: CardOperationFragment) {

    fun show() {
        host.navigateToTab(host.modeNone)
        // Every step after the tab switch sits inside this try, and any Exception is dropped, so a
        // failure keeps the steps already done and skips the rest, including the title.
        try {
            host.cardInfoFragment = NfcCardFragment2()
            a_2(host.childFragmentManager).apply {
                e(R.anim.screen_enter_over, R.anim.screen_hold)
                d(R.id.content_fragment_container, host.cardInfoFragment!!, "attach_card_fragment")
            }.h()
            host.setNavigationEnabled(false)
            val activity = host.activity as NewMainActivity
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
        } catch (_: Exception) {
        }
    }
}
