/*
 * After a 5000 delay, resets a still-successful NFC state to 0.
 */
package app.ui

import app.review.delayCoroutine

suspend fun VirtualCardFragment2.delayedRefresh() {
    delayCoroutine(5000)
    if (nfcState == stateSuccess) {
        setNfcState(0)
    }
}
