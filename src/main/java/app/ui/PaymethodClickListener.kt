/*
 * Handles taps on a bottom sheet's pay-method choices. Actions 0 and 1 each store a colour type in
 * the shared view model, mark one option with the paymethod_onclick drawable and reset the other
 * to paymethod_background, then reveal the sheet's button. Any other action issues the card.
 */
package app.ui

import android.view.View
import androidx.core.content.ContextCompat
import ru.cyvezo.transport.R

class PaymethodClickListener(
    val fragment: VirtualCardContinueBottomSheet,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // The bank-card option (action 0) stores colour type 1, and the SBP option (action
                // 1) stores 0.
                fragment.sharedViewModel.setColorType(1)
                fragment.bankCardPaymethod.setForeground(
                    ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.paymethod_onclick),
                )
                fragment.sbpPaymethod.setForeground(
                    ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.paymethod_background),
                )
                fragment.button.visibility = View.VISIBLE
            }

            1 -> {
                fragment.sharedViewModel.setColorType(0)
                fragment.sbpPaymethod.setForeground(
                    ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.paymethod_onclick),
                )
                fragment.bankCardPaymethod.setForeground(
                    ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.paymethod_background),
                )
                fragment.button.visibility = View.VISIBLE
            }

            else -> {
                fragment.issueCard()
            }
        }
    }
}
