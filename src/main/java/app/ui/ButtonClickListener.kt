/*
 * Routes a click on a TicketPayFragment control by the action number fixed at construction. Action
 * 0 dismisses the fragment and calls NewMainActivity.startScanner(1). Action 1 switches the sheet
 * to bank-card mode. Any other value calls checkPermissionsAndScan.
 */
package app.ui

import android.view.View
import app.analytics2.AppUtils
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class ButtonClickListener(
    private val fragment: TicketPayFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.dismiss()
                (fragment.activity as NewMainActivity).startScanner(1)
            }

            1 -> {
                fragment.selectedMode = 0
                fragment.qrDivider.visibility = View.GONE
                fragment.qrPayButton.visibility = View.GONE
                fragment.nfcPayButton.visibility = View.GONE
                fragment.nfcDivider.visibility = View.GONE
                fragment.blePayButton.visibility = View.GONE
                fragment.nfcProcess.visibility = View.VISIBLE
                fragment.toolbarTitle.text = fragment.getString(R.string.payment_mode_bank_card_title)
                // Reader mode is enabled only when the device has NFC and NFC is switched on;
                // otherwise the sheet shows its NFC-disabled state instead of the searching state.
                if (AppUtils.hasNfcFeature() && AppUtils.isNfcEnabled()) {
                    (fragment.requireActivity() as NewMainActivity).enableReaderMode()
                    fragment.showSearchingState()
                } else {
                    fragment.showNfcDisabled()
                }
            }

            else -> fragment.checkPermissionsAndScan()
        }
    }
}
