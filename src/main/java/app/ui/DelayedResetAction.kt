/*
 * Waits five seconds, then resets the owner's NFC state to 0 if it still equals failState.
 */
package app.ui

import app.review.delayCoroutine

class DelayedResetAction(private val owner: VirtualCardFragment2) {
    suspend operator fun invoke() {
        delayCoroutine(5000L)
        if (owner.nfcState == owner.failState) {
            owner.applyNfcState(0)
        }
    }
}
