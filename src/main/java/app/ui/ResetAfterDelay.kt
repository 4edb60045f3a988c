/*
 * Five seconds later, sets the fragment's NFC state to 0 if it is still in the success state.
 */
package app.ui

import app.review.delayCoroutine

internal suspend fun resetAfterDelay(fragment: VirtualCardFragment) {
    delayCoroutine(5000)
    if (fragment.nfcState == fragment.nfcSuccessState) {
        fragment.setNfcState(0)
    }
}
