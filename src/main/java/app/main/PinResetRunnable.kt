package app.main

import android.view.View
import androidx.biometric.BiometricManager

/**
 * Runs after a biometric lockout ends. kind 1 offers the biometric key again when the device can
 * still authenticate; any other kind clears the typed PIN.
 */
class PinResetRunnable(private val fragment: PinFragment, private val kind: Int) : Runnable {
    override fun run() {
        try {
            if (!fragment.isAdded) return
            when (kind) {
                1 -> {
                    val usable = BiometricManager.from(fragment.requireContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                    fragment.biometricFrame.visibility = if (usable) View.VISIBLE else View.INVISIBLE
                    fragment.setKeypadClickable(true)
                }
                else -> fragment.resetInput()
            }
        } catch (e: Exception) {
        }
    }
}
