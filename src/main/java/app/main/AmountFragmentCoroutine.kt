package app.main

import app.ui.CardAmountFragment
import ru.cyvezo.transport.activity.FastPayActivity

internal class AmountFragmentCoroutine(
    private val activity: FastPayActivity,
    private val isForward: Boolean
) {
    fun invoke() {
        activity.applyMode(activity.modePrimary, null)
        activity.operationFragment = CardAmountFragment()
        val transaction = androidx.fragment.app.a_2(activity.supportFragmentManager)
        // enter and exit animations
        transaction.e(
            if (!isForward) 2130772000 else 2130772003,
            if (isForward) 2130772001 else 2130772003
        )
        transaction.d(
            2131362139,
            activity.operationFragment!!,
            "amount_fragment"
        )
        transaction.h()
        activity.setHomeButtonEnabled(true)
        val opType = activity.getSharedCardInfoViewModel().cardOperationItem!!.type
        activity.setToolbarTitles(
            activity.getString(if (opType == 0) 2131951687 else 2131951688),
            null,
            false
        )
    }
}
