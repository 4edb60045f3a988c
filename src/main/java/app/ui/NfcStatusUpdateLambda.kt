/*
 * Waits five seconds, then resets the ticket payment screen according to selectedMode. Mode 0
 * turns a failed NFC state back to 0 and shows the search image. Other modes show the pay buttons,
 * hide those whose feature flag is off, set the title and hide the progress view.
 */
package app.ui

import android.view.View
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.R

suspend fun updateNfcStatus(fragment: TicketPayFragment) {
    // delay suspends without blocking, and if the coroutine is cancelled during the wait nothing
    // below runs.
    kotlinx.coroutines.delay(5000L)
    if (fragment.selectedMode == 0) {
        if (fragment.nfcState == fragment.STATE_FAIL) {
            fragment.updateNfcState(0)
        }

        fragment.nfcSearchImageView.visibility = View.VISIBLE
        fragment.nfcFailImageView.visibility = View.INVISIBLE
        return
    }

    fragment.qrPayButton.visibility = View.VISIBLE
    fragment.nfcPayButton.visibility = View.VISIBLE
    fragment.blePayButton.visibility = View.VISIBLE
    fragment.qrDivider.visibility = View.VISIBLE
    fragment.nfcDivider.visibility = View.VISIBLE
    // nfcProcess is made visible here but set to GONE again at the end.
    fragment.nfcProcess.visibility = View.VISIBLE

    if (!FeatureFlags.isCameraTicketAvailable()) {
        fragment.qrPayButton.visibility = View.GONE
        fragment.qrDivider.visibility = View.GONE
    }

    if (!FeatureFlags.isNfcTicketAvailable()) {
        fragment.nfcPayButton.visibility = View.GONE
        fragment.nfcDivider.visibility = View.GONE
    }

    if (!FeatureFlags.isBleTicketAvailable()) {
        fragment.blePayButton.visibility = View.GONE
    }

    fragment.toolbarTitle.text = fragment.getString(R.string.title_pay_new)
    fragment.nfcProcess.visibility = View.GONE
}
