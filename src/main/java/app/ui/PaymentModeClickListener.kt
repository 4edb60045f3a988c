/*
 * Records the chosen payment mode and then leaves the screen: kind 0 selects non-card payment, and
 * any other kind selects card payment. When App.appVisible is true the FastPayActivity root is
 * closed; otherwise the parent TransportCardFragment opens its card list.
 */
package app.ui

import android.view.View
import app.main.TransportCardFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity

class PaymentModeClickListener(val host: CardInfoFragment, val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                host.viewModel2.isCardPayment = false
                if (App.appVisible) (host.activity as FastPayActivity).closeRoot()
                else (host.requireParentFragment() as TransportCardFragment).openCardList()
            }
            else -> {
                host.viewModel2.isCardPayment = true
                if (App.appVisible) (host.activity as FastPayActivity).closeRoot()
                else (host.requireParentFragment() as TransportCardFragment).openCardList()
            }
        }
    }
}
