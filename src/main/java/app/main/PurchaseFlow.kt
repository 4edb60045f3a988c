/*
 * Shows the fast-pay purchase step in primary mode by placing a new PaymentMethodFragment in the
 * container and enabling the home button. The toolbar title is chosen by the type of the shared
 * operation item.
 */
package app.main

import ru.cyvezo.transport.R
import a.CoroutineLauncher
import app.ui.PaymentMethodFragment
import kotlin.coroutines.coroutineContext
import ru.cyvezo.transport.activity.FastPayActivity

internal suspend fun FastPayActivity.purchaseFlow() {
    applyMode(modePrimary, null)
    try {
        minMaxFragment = PaymentMethodFragment()
        supportFragmentManager
            .beginTransaction()
            .apply {
                setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                replace(R.id.content_fragment_container, minMaxFragment!!, "purchase_fragment")
                commit()
            }
        setHomeButtonEnabled(true)
        // The operationItem must already be set on the shared view model; if it is null, this line
        // throws and control goes to the catch.
        val operationItem = sharedCardInfoViewModel.operationItem!!
        val title = when (operationItem.type) {
            // Type 0 gives the add-money title, and any other type, for example 1, gives the
            // change-rate title.
            0 -> getString(R.string.add_money)
            else -> getString(R.string.title_change_rate)
        }
        setToolbarTitles(title, null, false)
    } catch (e: Exception) {
        // Report the failure only while the coroutine is still active
        if (CoroutineLauncher.isActive(coroutineContext)) {
            showError(e)
        }
    }
}
