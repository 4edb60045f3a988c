/*
 * Runs one of three UI steps on the PIN screen, chosen by action. Action 1 shows the biometric
 * button only when the device can authenticate, AppState reports biometry as secure and a pin
 * phrase is saved. It then sleeps half a second and swallows any exception. Action 0 refreshes the
 * PIN state and resets the indicator to the animated static view. Other values do the same, but
 * without the refresh and without hiding the success view.
 */
package app.main

import android.view.View
import androidx.biometric.BiometricManager
import app.analytics2.AppState
import ru.cyvezo.transport.App

class PinIndicatorRunnable(
        private val pinScreen: PinFragment,
        private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            1 -> {
                try {
                    pinScreen.biometricFrame.visibility = if (BiometricManager.from(App.getAppContext()).canAuthenticate() != 0
                            || !AppState.isBiometricSecure() || App.getAppContext()
                                    .getSharedPreferences("settings", 0)
                                    .getString("pin-phrase", "").isNullOrEmpty()) // hide if biometry is unavailable

                        View.INVISIBLE
                    else
                        View.VISIBLE

                    // Blocks the thread this runnable runs on for 500 ms; an interrupt only ends
                    // the wait early.
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            0 -> {
                pinScreen.refreshPinState()

                // hide error/success views
                pinScreen.mImageViewPINErrorView.visibility = View.INVISIBLE
                pinScreen.mImageViewPINSuccessView.visibility = View.INVISIBLE
                pinScreen.mImageViewPINStaticView.visibility = View.VISIBLE

                // show pin static
                pinScreen.animPINStatic.start()
            }
            else -> {
                // Unlike action 0, this branch leaves the success view's visibility as it is and
                // does not refresh the PIN state.
                pinScreen.mImageViewPINErrorView.visibility = View.INVISIBLE
                pinScreen.mImageViewPINStaticView.visibility = View.VISIBLE

                // show pin static
                pinScreen.animPINStatic.start()
            }
        }
    }
}
