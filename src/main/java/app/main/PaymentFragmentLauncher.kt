/*
 * Switches the host fragment to its second mode and overlays a CardInfoFragment for choosing a
 * payment method. It then enables navigation and sets the toolbar title.
 */
package app.main

import app.ui.CardInfoFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class PaymentFragmentLauncher(
    private val host: CardOperationFragment,
    private val forward: Boolean
) {

    /**
     * This is a CoroutineScope extension, so isActive below reflects the caller's scope; errors
     * reach handleError only while that scope is still active.
     */
    suspend fun CoroutineScope.launchPayment() {
        host.navigateToTab(host.modeSecond)
        try {
            host.topUpFragment = CardInfoFragment()
            // When forward is true, the enter animation holds and the exit slides right; otherwise
            // the screen enters over and the exit holds.
            host.childFragmentManager.beginTransaction().apply {
                // enter and exit animations
                setCustomAnimations(
                    if (forward) R.anim.screen_hold else R.anim.screen_enter_over,
                    if (forward) R.anim.screen_exit_right else R.anim.screen_hold
                )
                add(R.id.navigation_host_container, host.topUpFragment!!, "select_payment_fragment")
            }.commit()
            host.setNavigationEnabled(true)
            val activity = host.activity as NewMainActivity
            NewMainActivity.updateToolbar(
                8,
                host.getString(R.string.title_payment_methods),
                null, activity, false
            )
        } catch (e: Exception) {
            if (isActive) {
                host.handleError(e)
            }
        }
    }
}
