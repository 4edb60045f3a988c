/*
 * Handles a settings switch toggle. Kind 0 saves the biometric setting directly, except that
 * enabling it without a PIN opens the PIN pad instead. Any other kind opens the PIN pad with an id
 * chosen by the new checked state.
 */
package app.ui

import android.widget.CompoundButton
import app.analytics2.AppState
import ru.cyvezo.transport.activity.NewMainActivity

class CheckChangeListener(val kind: Int, val owner: SettingsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val secureSettings = AppState.secureSettings
                // Disabling is always saved; enabling is saved only once isPinSecure() is true.
                if (!secureSettings.isPinSecure() && isChecked) {
                    (owner.activity as NewMainActivity).showPinPad(8901, true)
                } else {
                    secureSettings.setBiometricSecure(isChecked)
                }
            }
            else -> {
                val pinId = if (!isChecked) 8902 else 8901
                (owner.activity as NewMainActivity).showPinPad(pinId, false)
            }
        }
    }
}
