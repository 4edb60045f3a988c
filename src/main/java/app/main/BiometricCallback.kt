/*
 * Handles the BiometricPrompt result on the PIN screen. On error it decides whether the biometric
 * frame is offered again and unlocks the keypad. On success it decrypts the stored "pin-phrase"
 * with the prompt's cipher and unpacks an inner AES layer to get the PIN hash. It then passes that
 * hash to PinFragment.savePin, or calls resetPin, depending on pinState.
 */
package app.main

import dagger.hilt.internal.Preconditions
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import android.content.Context
import android.os.Handler
import android.util.Base64
import android.view.View
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.log.ErrorLogger
import java.security.MessageDigest
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class BiometricCallback(private val fragment: PinFragment) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        fragment.biometricFrame.visibility = View.INVISIBLE
        // 7: temporary lockout
        if (errorCode != 7) {
            // The frame is shown again only when biometrics can authenticate (0 is
            // BIOMETRIC_SUCCESS), the biometric setting is on and a stored pin-phrase exists;
            // otherwise it stays hidden.
            var frameVisibility = View.INVISIBLE
            if (BiometricManager.from(AppHelper.getAppContext()).canAuthenticate() == 0) {
                if (SecureSettings.isBiometricSecure()) {
                    val biometryProtectedPin = ErrorLogger.getPreference(
                        "settings",
                        Context.MODE_PRIVATE,
                        "pin-phrase",
                        ""
                    )
                    if (!biometryProtectedPin.isNullOrEmpty()) {
                        frameVisibility = View.VISIBLE
                    }
                }
            }
            fragment.biometricFrame.visibility = frameVisibility
        } else {
            // On temporary lockout the frame stays hidden, and a PinResetRunnable is posted on
            // this thread's looper to run after 30000 ms.
            Handler()
                .postDelayed(PinResetRunnable(fragment, 1), 30000)
        }
        // 9: permanent lockout
        if (errorCode == 9) {
            fragment.biometricFrame.visibility = View.INVISIBLE
        }
        // Runs for every error code, so the keypad is usable again whether or not the frame is
        // offered.
        fragment.setKeypadClickable(true)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        val encryptionCipher = result.cryptoObject?.cipher
        var aesPin: String?
        var pinHash: String? = null
        val biometryProtectedPin = AppHelper.getAppContext()
            .getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("pin-phrase", "")!!

        try {
            // The prompt's cipher decrypts the Base64 pin-phrase. A bad padding or block size
            // leaves aesPin null, and nothing else happens.
            aesPin = String(encryptionCipher!!.doFinal(Base64.decode(biometryProtectedPin, Base64.NO_WRAP)))
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
            aesPin = null
        } catch (e: BadPaddingException) {
            e.printStackTrace()
            aesPin = null
        }

        if (aesPin != null) {
            val decoded = Base64Util.decode(aesPin)
            // Only payloads whose first byte is -2 are unpacked. The layout is that marker, then
            // 32 bytes used as the AES-256 key, then the ciphertext; for example, 81 decoded bytes
            // give a 48-byte ciphertext.
            if (decoded[0] == (-2).toByte()) {
                try {
                    val origiv = ByteArray(32)
                    val crypted = ByteArray(decoded.size - 33)
                    System.arraycopy(decoded, 1, origiv, 0, 32)
                    System.arraycopy(decoded, 33, crypted, 0, crypted.size)
                    // The IV is not stored; it is the first 16 bytes of the SHA-256 digest of the
                    // 32 key bytes.
                    val newiv = ByteArray(16)

                    val digest = MessageDigest.getInstance("SHA-256", "SC")
                    digest.update(origiv)
                    val shabytes = digest.digest()
                    System.arraycopy(shabytes, 0, newiv, 0, 16)

                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                    val key = SecretKeySpec(origiv, "AES")
                    val iv = IvParameterSpec(newiv)
                    cipher.init(Cipher.DECRYPT_MODE, key, iv)
                    val decrypted = cipher.doFinal(crypted)
                    val decrypted_d = ByteCodec.toUtf8String(decrypted)
                    // Drops the first 40 and last 24 characters. A text shorter than 64
                    // characters, or fewer than 33 decoded bytes, throws and is caught below,
                    // leaving pinHash null.
                    pinHash = decrypted_d.substring(40, decrypted_d.length - 24)
                } catch (e1: Exception) {
                    // undecodable data leaves pinHash null
                }
            }

            if (pinHash != null && !pinHash.isEmpty()) {
                fragment.showSuccessFeedback()
                fragment.resetAttempts()
                // A non-empty hash clears failed attempts first. In pinState 8902 the PIN is reset
                // instead of the hash being saved.
                if (fragment.pinState != 8902) {
                    fragment.savePin(pinHash)
                } else {
                    fragment.resetPin()
                }
            }
        }
    }
}
