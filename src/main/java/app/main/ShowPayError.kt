/*
 * Shows the payment error screen in the fast pay activity. After switching to modePrimary, it
 * keeps a new CardInfoFragment2 in infoFragment and places it as "pay_error_fragment". It then
 * disables the home button and sets the buy or top-up title.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.CardInfoFragment2
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.R

internal class ShowPayError(private val activity: FastPayActivity) {

    fun show() {
        activity.applyMode(activity.modePrimary, null)
        // applyMode runs before the try, so a later failure is swallowed silently but the mode
        // change stays.
        try {
            activity.infoFragment = CardInfoFragment2()
            a_2(activity.supportFragmentManager).apply {
                e(R.anim.screen_enter_over, R.anim.screen_hold)
                d(R.id.content_fragment_container, activity.infoFragment!!, "pay_error_fragment")
            }.h()
            activity.setHomeButtonEnabled(false)
            activity.setToolbarTitles(
                activity.getString(
                    if (activity.getSharedCardInfoViewModel().operationItem!!.type == 0)
                        R.string.title_buy_pass
                    else
                        R.string.title_top_up
                ),
                null,
                false
            )
        } catch (_: Exception) {
        }
    }
}
