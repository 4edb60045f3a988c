/*
 * Shows the top-up screen in FastPayActivity under modePrimary. It always builds a fresh
 * CardOperationsFragment, stores it as amountFragment, puts it in content_fragment_container under
 * "change_rate_fragment" and sets the top-up title.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.CardOperationsFragment
import ru.cyvezo.transport.activity.FastPayActivity

class ShowChangeRateFragment(
    private val activity: FastPayActivity,
    private val isRateVisible: Boolean
) {

    fun show() {
        activity.applyMode(activity.modePrimary, null)

        activity.amountFragment = CardOperationsFragment()
        androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
            // isRateVisible picks the pair: false gives screen_enter_over with screen_hold, and
            // true gives screen_hold with screen_exit_right.
            e(if (!isRateVisible) R.anim.screen_enter_over
            else R.anim.screen_hold,
                if (isRateVisible) R.anim.screen_exit_right
                else R.anim.screen_hold)
            d(R.id.content_fragment_container, activity.amountFragment!!, "change_rate_fragment")
            h()
        }
        activity.setHomeButtonEnabled(true)
        activity.setToolbarTitles(activity.getString(R.string.title_top_up), null, false)
    }
}
