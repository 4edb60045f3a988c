/*
 * Observes a stream on behalf of a payment dialog, with the kind fixed at construction choosing
 * one of three handlers. Kind 0 dismisses on any non-null value. Kind 1 marks the scan idle and
 * dismisses on a non-empty string. Other kinds count down the dialog's pendingMode and may move
 * the NFC state to failure.
 */
package app.ui

import androidx.lifecycle.Observer

class BottomSheetObserver(
    private val owner: PaymentDialog,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                var oneShotPayload = value

                if (oneShotPayload != null) {
                    try {
                        owner.dismiss()
                    } catch (_: Exception) {
                    }
                }
            }
            1 -> {
                var result = value as String?

                try {
                    if (result!!.length > 0) {
                        owner.scanIdle = true
                        owner.dismiss()
                    }
                } catch (_: Exception) {
                }
            }
            else -> {
                var message = value as String?

                val prevCount = owner.pendingMode
                owner.pendingMode = prevCount - 1

                // Clamps at zero, so a pendingMode of 0 goes to -1 and back to 0.
                if (owner.pendingMode < 0) {
                    owner.pendingMode = 0
                }

                val currentMode = owner.selectedMode
                if (currentMode == 1 && owner.scanStartTime > 0L && owner.scanIdle) {
                    if (message!!.length == 0) {
                        // still no result 15 seconds after the scan started
                        val elapsed = System.currentTimeMillis() - owner.scanStartTime
                        // With scanStartTime 1000 and a current time of 17000, elapsed is 16000,
                        // which is at least 15000, so STATE_FAIL is set.
                        if (elapsed >= 15000L) {
                            owner.updateNfcState(owner.STATE_FAIL)
                        }
                    }
                }
            }
        }
    }
}
