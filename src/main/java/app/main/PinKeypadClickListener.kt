/*
 * Handles taps on the PIN keypad, with action choosing the key's role. 0 and unknown values enter
 * a digit, 1 verifies the PIN, 2 opens the biometric prompt, 3 deletes the last digit and 4 asks
 * whether to reset the PIN. The biometric path must pass several checks before it locks the keypad
 * and opens the prompt with a decrypting cipher.
 */
package app.main

import android.view.View
import androidx.biometric.BiometricManager
import app.analytics2.AppState
import androidx.biometric.BiometricPrompt
import crypto.CipherHolder
import app.dispatch.hasPinKeyOrCreate
import app.dispatch.initCipher
import app.log.ErrorLogger
import app.ui.AdBannerDialog
import app.ui.ClickHandler2
import app.ui.DialogButtonListener
import javax.crypto.Cipher
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R

class PinKeypadClickListener(
        private val pinScreen: PinFragment,
        private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> pinScreen.clickNumber(v)
            2 -> {
                pinScreen.vibrateKeyPress()

                // check biometric ui
                if (pinScreen.pinState == 8900 || pinScreen.pinState == 8902) {
                    val biometricPrompt = pinScreen.biometricPrompt
                    val promptInfo = pinScreen.promptInfo
                    if (BiometricManager.from(App.getAppContext()).canAuthenticate() == 0) {
                        if (AppState.isBiometricSecure()) {
                            val preferences = ErrorLogger.getPrefString("settings", 0, "pin-phrase", "")

                            // The prompt opens only when a non-empty pin phrase is stored in
                            // settings.
                            if (preferences != null && preferences.length != 0) {
                                // init biometric crypto
                                var cipher: Cipher? = null
                                // The cipher is taken from CipherHolder only after the key exists
                                // or is created and initialising it in decrypt mode succeeds;
                                // otherwise it stays null and no prompt appears.
                                if (hasPinKeyOrCreate() && initCipher(Cipher.DECRYPT_MODE)) {
                                    cipher = CipherHolder.cipher
                                }

                                if (cipher != null) {
                                    // The keypad is made unclickable before authentication starts,
                                    // so no digits can be entered while the prompt is shown.
                                    pinScreen.setKeypadClickable(false)
                                    biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                if (pinScreen.pinEntered.length > 0) {
                    if (pinScreen.pinEntered.length == 1) {
                        pinScreen.pinEntered = ""
                    } else {
                        pinScreen.pinEntered = pinScreen.pinEntered.substring(0, pinScreen.pinEntered.length - 1)

                        // enable keypad if was disabled
                        if (pinScreen.pinFull && pinScreen.pinEntered.length < pinScreen.maxPinLength)
                            pinScreen.enableKeypad()
                    }
                    // Dots are redrawn only when a digit was removed; with an empty PIN the key
                    // still vibrates and refreshes the state.
                    pinScreen.mIndicatorDots.updateDots(pinScreen.pinEntered.length, "")
                }
                pinScreen.vibrateKeyPress()
                pinScreen.refreshPinState()
            }
            4 -> {
                // Builds a non-cancelable confirmation dialog; the negative button gets
                // ClickHandler2 with code 7 and the positive gets DialogButtonListener with code
                // 13, each holding the dialog.
                val alertBuilder = AdBannerDialog(
                    pinScreen.requireContext()
                )
                alertBuilder.setCancelable(false)
                alertBuilder.setMessage(pinScreen.getString(R.string.pin_reset_notification_message))
                alertBuilder.setTitle(pinScreen.getString(R.string.pin_reset_notification_title))
                alertBuilder.setNegativeButton(
                    pinScreen.getString(R.string.pin_reset_notification_button_no),
                    ClickHandler2(
                        7,
                        pinScreen,
                        alertBuilder
                    ),
                    null
                )
                alertBuilder.setPositiveButton(
                    pinScreen.getString(R.string.pin_reset_notification_button_yes),
                    DialogButtonListener(alertBuilder, 13),
                    null
                )
                alertBuilder.show()
            }
            1 -> {
                pinScreen.vibrateKeyPress()
                pinScreen.verifyPin(true)
            }
            else -> pinScreen.clickNumber(v)
        }
    }
}
