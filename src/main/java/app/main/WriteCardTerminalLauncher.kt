/*
 * Overlays a SharedCardInfoFragment on the host in its second mode, disables navigation and titles
 * the toolbar from the selected operation's type.
 */
package app.main

import app.ui.SharedCardInfoFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class WriteCardTerminalLauncher(
    private val host: CardOperationFragment
) {

    fun launch() {
        host.navigateToTab(host.modeSecond)
        try {
            host.linkFragment = SharedCardInfoFragment()
            host.childFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.screen_enter_over, R.anim.screen_hold)
                add(R.id.navigation_host_container, host.linkFragment!!, "write_card_terminal_fragment")
            }.commit()
            host.setNavigationEnabled(false)
            val activity = host.activity as NewMainActivity
            // Type 0 gets the buy-pass title and any other type gets the top-up title. A null
            // selectedOperation throws here after the commit, so the fragment stays shown and the
            // toolbar is left unchanged.
            val titleResId = if (host.getSharedModel().selectedOperation!!.type == 0) R.string.title_buy_pass
                             else R.string.title_top_up
            NewMainActivity.updateToolbar(
                8, host.getString(titleResId),
                null, activity, false
            )
        } catch (e: Exception) {
        }
    }
}
