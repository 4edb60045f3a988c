/*
 * Switches FastPayActivity to the card amount screen by installing a new CardAmountFragment in the
 * content container. It also enables the home button and sets the toolbar title from the current
 * operation type.
 */
package app.main

import app.ui.CardAmountFragment
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.R

internal class AmountFragmentCoroutine(
    private val activity: FastPayActivity,
    private val isForward: Boolean
) {
    fun invoke() {
        activity.applyMode(activity.modePrimary, null)
        // Stored on the activity before the transaction, because the transaction reads it back
        // with !!.
        activity.operationFragment = CardAmountFragment()
        val transaction = androidx.fragment.app.a_2(activity.supportFragmentManager)
        // enter and exit animations
        transaction.e(
            if (!isForward) R.anim.screen_enter_over else R.anim.screen_hold,
            if (isForward) R.anim.screen_exit_right else R.anim.screen_hold
        )
        transaction.d(
            R.id.content_fragment_container,
            activity.operationFragment!!,
            "amount_fragment"
        )
        transaction.h()
        activity.setHomeButtonEnabled(true)
        val opType = activity.getSharedCardInfoViewModel().cardOperationItem!!.type
        // Type 0 shows the buy-pass title and any other type the top-up title. A null
        // cardOperationItem throws on the line above.
        activity.setToolbarTitles(
            activity.getString(if (opType == 0) R.string.title_buy_pass else R.string.title_top_up),
            null,
            false
        )
    }
}
