/*
 * Moves the fast pay activity to the payment web screen when the created operation carries a URL.
 * Loading is turned off first. With a URL, the activity switches to modeSecondary, places a new
 * CardWebFragment as "pay_fragment", disables the home button and sets the payment title. Without
 * one, it launches FastPayCloseCoroutine on the lifecycle scope instead.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.CardWebFragment
import ru.cyvezo.transport.activity.FastPayActivity
import a.CoroutineLauncher
import androidx.lifecycle.lifecycleScope
import ru.cyvezo.transport.R

internal class ShowPay(private val activity: FastPayActivity) {

    fun show() {
        activity.setLoading(false)
        try {
            val data = activity.getSharedCardInfoViewModel().createdOperation
            // A null createdOperation and a null url both take the else branch.
            if (data?.url != null) {
                activity.applyMode(activity.modeSecondary, null)
                activity.webFragment = CardWebFragment()
                a_2(activity.supportFragmentManager).apply {
                    e(R.anim.screen_enter_over, R.anim.screen_hold)
                    d(R.id.content_fragment_container, activity.webFragment!!, "pay_fragment")
                }.h()
                activity.setHomeButtonEnabled(false)
                activity.setToolbarTitles(activity.getString(R.string.title_payment), null, false)
            } else {
                CoroutineLauncher.launch(
                    activity.lifecycleScope, null,
                    null, FastPayCloseCoroutine(activity, null), 3
                )
            }
        } catch (_: Exception) {
            // An Exception in either branch ends in resetVirtualCard.
            activity.resetVirtualCard()
        }
    }
}
