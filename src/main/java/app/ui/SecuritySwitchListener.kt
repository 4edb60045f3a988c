/*
 * Links the biometric and passcode switches of SignupSecureFragment so that biometric security is
 * never on while passcode is off.
 */
package app.ui

import android.widget.CompoundButton
import app.analytics2.SecureSettings

class SecuritySwitchListener(private val fragment: SignupSecureFragment, private val kind: Int) :
        CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // Turning biometric on forces passcode on first; the biometric choice is then
                // stored whether it is on or off.
                if (isChecked && !fragment.passcode.isChecked) {
                    fragment.passcode.isChecked = true
                }
                SecureSettings.setBiometricSecure(isChecked)
            }
            else -> {
                // For the other kind, turning passcode off also clears the biometric switch.
                if (!isChecked) {
                    fragment.biometric.isChecked = false
                }
            }
        }

    }

}
