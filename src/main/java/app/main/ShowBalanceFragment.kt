/*
 * Switches the FastPayActivity content area to the card balance screen in modePrimary. When the
 * existing keypadFragment is hidden behind a visible lockFragment, it goes back to that fragment.
 * Otherwise it builds a new CardBalanceFragment, stores it as keypadFragment and puts it in
 * content_fragment_container under "balance_fragment". Both paths then enable the home button and
 * set the balance title.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.CardBalanceFragment
import ru.cyvezo.transport.activity.FastPayActivity

class ShowBalanceFragment(
    private val activity: FastPayActivity,
    private val isBalanceVisible: Boolean
) {

    fun show() {
        activity.applyMode(activity.modePrimary, null)

        val isLockVisible = activity.lockFragment?.isVisible ?: false
        val isKeypadHidden = activity.keypadFragment?.isHidden ?: false

        // The reuse path runs only when all three flags hold. A null lockFragment or
        // keypadFragment makes its flag false, so the double-bang calls below never meet null.
        if (isBalanceVisible && isLockVisible && isKeypadHidden) {
            androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                e(R.anim.screen_hold, R.anim.screen_exit_left)
                l(activity.lockFragment!!)
                m(activity.keypadFragment!!)
                h()
            }
        } else {
            val enterAnimation = if (isBalanceVisible) R.anim.screen_hold else R.anim.screen_enter_right
            val exitAnimation = if (isBalanceVisible) R.anim.screen_exit_right else R.anim.screen_hold
            // In balance-visible mode the fragment gets the shared card info; otherwise it gets
            // null.
            val fragment = CardBalanceFragment(if (isBalanceVisible) activity.getSharedCardInfoViewModel().getCardInfo() else null)
            activity.keypadFragment = fragment
            androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                e(enterAnimation, exitAnimation)
                d(R.id.content_fragment_container, activity.keypadFragment!!, "balance_fragment")
                h()
            }
        }

        activity.setHomeButtonEnabled(true)
        activity.setToolbarTitles(activity.getString(R.string.title_balance), null, false)
    }
}
