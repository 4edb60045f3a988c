/*
 * Shows the fast-pay payment selection step in primary mode by replacing the content with a new
 * CardInfoFragment. It then enables the home button and sets the select-payment toolbar title.
 */
package app.main

import ru.cyvezo.transport.R
import a.CoroutineLauncher
import app.ui.CardInfoFragment
import kotlin.coroutines.coroutineContext
import ru.cyvezo.transport.activity.FastPayActivity

internal suspend fun FastPayActivity.selectPaymentFlow(isPayStatus: Boolean) {
    applyMode(modePrimary, null)
    try {
        amountInputFragment = CardInfoFragment()
        supportFragmentManager
            .beginTransaction()
            .apply {
                // With isPayStatus true, a slide_out_right enter is paired with a slide_out_left
                // exit; with it false, the new screen slides in from the left and the old one
                // exits to the right.
                setCustomAnimations(
                    if (!isPayStatus) R.anim.slide_in_left else R.anim.slide_out_right,
                    if (isPayStatus) R.anim.slide_out_left else R.anim.slide_out_right
                )
                replace(
                    R.id.content_fragment_container,
                    amountInputFragment!!,
                    "select_payment_fragment"
                )
                commit()
            }
        setHomeButtonEnabled(true)
        val title = getString(R.string.title_select_payment)
        setToolbarTitles(title, null, false)
    } catch (e: Exception) {
        // Report the failure only while the coroutine is still active
        if (CoroutineLauncher.isActive(coroutineContext)) {
            showError(e)
        }
    }
}
