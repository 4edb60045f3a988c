package app.main

import androidx.fragment.app.a_2
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.ui.CardCreatedFragment
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.R

/**
 * Shows the payment waiting screen with modePrimary: a new CardCreatedFragment is kept in
 * cancelFragment and placed as "pay_waiting_fragment". The home button is disabled, and the title
 * comes from operationItem.type, where 0 gives buy pass and any other value gives top-up.
 */
internal class ShowPayWaiting(private val activity: FastPayActivity) {

    fun show() {
        activity.applyMode(activity.modePrimary, null)
        try {
            activity.cancelFragment = CardCreatedFragment()
            a_2(activity.supportFragmentManager).apply {
                e(R.anim.screen_enter_over, R.anim.screen_hold)
                d(R.id.content_fragment_container, activity.cancelFragment!!, "pay_waiting_fragment")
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
        } catch (e: Exception) {
            // A failure here is logged under "ToSplash_E2" and followed by openMainScreen; if that
            // also throws, the error is dropped.
            try {
                Logger2.log(AppUtils, "Main", "ToSplash_E2")
                activity.openMainScreen()
            } catch (_: Exception) {
            }
        }
    }
}
