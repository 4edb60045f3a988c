/*
 * Shows a VirtualCardFragment2 built from the constructor's card details in the host's navigation
 * container. It then disables navigation and passes the virtual card title to showCityInToolbar.
 */
package app.main

import androidx.lifecycle.lifecycleScope
import app.ui.VirtualCardFragment2
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class VirtualCardLauncher(
    private val host: CardOperationFragment,
    private val showCreate: Boolean,
    private val showBack: Boolean,
    private val cardNumber: String?,
    private val isBlocked: Boolean,
    private val cardName: String?,
    private val isRetry: Boolean
) {

    suspend fun launch() {
        host.navigateToTab(host.modeNone)

        // The loading coroutine is launched separately in the host's lifecycle scope, so it is not
        // awaited before the fragment is added.
        host.lifecycleScope.launch(block = ShowLoadingCoroutine2(host, true))

        try {
            host.walletFragment = VirtualCardFragment2(showCreate, showBack, cardNumber, isBlocked, cardName)
            host.childFragmentManager.beginTransaction().apply {
                // On retry both animations hold, so the screen swaps without the right-to-left
                // slide.
                setCustomAnimations(
                    if (isRetry) R.anim.screen_hold else R.anim.screen_enter_right,
                    if (isRetry) R.anim.screen_hold else R.anim.screen_exit_left
                )
                add(R.id.navigation_host_container, host.walletFragment!!, "virtual_card_fragment")
            }.commit()
            host.setNavigationEnabled(false)
            (host.activity as NewMainActivity).showCityInToolbar(host.getString(R.string.title_virtual_card))
        } catch (e: Exception) {
        }
    }
}
