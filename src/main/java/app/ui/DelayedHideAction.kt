/*
 * After five seconds, sets NFC state 0 if still failed.
 */
package app.ui

import kotlinx.coroutines.delay

suspend fun VirtualCardFragment.delayedHide() {
    delay(5000L)
    if (nfcState == nfcFailState) setNfcState(0)
}
