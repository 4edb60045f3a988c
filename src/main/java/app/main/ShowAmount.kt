package app.main

import androidx.fragment.app.a_2
import app.ui.CardAmountFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal class ShowAmount(private val host: CardOperationFragment, private val reverse: Boolean) {

    fun show() {
        host.navigateToTab(host.modeSecond)
        host.tariffFragment = CardAmountFragment()
        a_2(host.childFragmentManager).apply {
            // When reverse is false this passes 2130772000 and 2130772003. When reverse is true it
            // passes 2130772003 and 2130772001.
            e(
                if (!reverse) 2130772000 else 2130772003,
                if (reverse) 2130772001 else 2130772003
            )
            d(2131362139, host.tariffFragment!!, "amount_fragment")
        }.h()
        host.setNavigationEnabled(true)
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(
                if (host.getSharedModel().operationItem!!.type == 0)
                    2131951687
                else
                    2131951688
            ),
            null,
            activity,
            false
        )
    }
}
