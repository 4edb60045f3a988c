package app.ui

import androidx.lifecycle.Observer

class BottomSheetObserver(
    private val owner: PaymentDialog,
    private val kind: Int
) : Observer<Any?> {
    /**
     * Kind 0 dismisses on any non-null broadcast, kind 1 on a non-empty result, and other kinds
     * track pending messages and the scan timeout.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                var oneShotPayload = value as OneShotBroadcast<*>?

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
                    // A null result throws here and is swallowed, so it is handled like an empty
                    // one.
                    if (result!!.length > 0) {
                        owner.setScanIdle(true)
                        owner.dismiss()
                    }
                } catch (_: Exception) {
                }
            }
            else -> {
                var message = value as String?

                val prevCount = owner.getPendingMode()
                // The count drops by one per message and never stays below zero: 0 becomes -1,
                // then is reset to 0.
                owner.setPendingMode(prevCount - 1)

                if (owner.getPendingMode() < 0) {
                    owner.setPendingMode(0)
                }

                val currentMode = owner.getSelectedMode()
                if (currentMode == 1 && owner.getScanStartTime() > 0L && owner.getScanIdle()) {
                    if (message!!.length == 0) {
                        // still no result 15 seconds after the scan started
                        val elapsed = System.currentTimeMillis() - owner.getScanStartTime()
                        // For example, a scan started at 10000 ms that is still empty at 25000 ms
                        // has waited 15000 ms, so it is marked failed.
                        if (elapsed >= 15000L) {
                            owner.updateNfcState(owner.getStateFail())
                        }
                    }
                }
            }
        }
    }
}
