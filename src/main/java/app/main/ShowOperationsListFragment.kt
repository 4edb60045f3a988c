/*
 * Shows the operation list for the current card in FastPayActivity under modeSecondary. If
 * isOperationsVisible is set and a visible lockFragment covers a hidden confirmFragment, it goes
 * back to that existing list. Otherwise it builds a new CardsListFragment from
 * CoroutineLauncher.listOf of the card number plus the card number itself. That fragment is stored
 * as confirmFragment and placed under "operations_list_fragment". The subtitle is the card number
 * formatted with its sector.
 */
package app.main

import ru.cyvezo.transport.R
import app.analytics2.SecureSettings
import app.ui.CardsListFragment
import a.CoroutineLauncher
import ru.cyvezo.transport.activity.FastPayActivity

class ShowOperationsListFragment(
    private val activity: FastPayActivity,
    private val isOperationsVisible: Boolean
) {

    fun show() {
        activity.applyMode(activity.modeSecondary, null)

        // Any exception in this block is swallowed, including ones from the card view model. If it
        // happens before setToolbarTitles, the title stays as it was.
        try {
            val isDetailVisible = activity.lockFragment?.isVisible ?: false
            val isOperationsHidden = activity.confirmFragment?.isHidden ?: false

            // A null lockFragment or confirmFragment turns its flag false, so this branch runs
            // only when both exist.
            if (isOperationsVisible && isDetailVisible && isOperationsHidden) {
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    e(R.anim.screen_hold, R.anim.screen_exit_right)
                    l(activity.lockFragment!!)
                    m(activity.confirmFragment!!)
                    h()
                }
            } else {
                val pagination = CoroutineLauncher.listOf(activity.getSharedCardInfoViewModel().getCardNumber())
                activity.confirmFragment = CardsListFragment(
                    pagination,
                    activity.getSharedCardInfoViewModel().getCardNumber()
                )
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    // isOperationsVisible false gives screen_enter_right with screen_hold, and
                    // true gives screen_hold with screen_exit_right.
                    e(
                        if (!isOperationsVisible) R.anim.screen_enter_right else R.anim.screen_hold,
                        if (!isOperationsVisible) R.anim.screen_hold else R.anim.screen_exit_right
                    )
                    d(R.id.content_fragment_container, activity.confirmFragment!!, "operations_list_fragment")
                    h()
                }
            }
            activity.setHomeButtonEnabled(true)
              activity.setToolbarTitles(
                  activity.getString(R.string.title_operations),
                  SecureSettings.formatCardNumber(
                      activity.getSharedCardInfoViewModel().getCardNumber(),
                      activity.getSharedCardInfoViewModel().getSector(),
                      false
                  ),
                  false
              )
        } catch (_ignored: Exception) {
        }
    }
}
