/*
 * Hashes an entered PIN and hands the result to PinFragment. For type 0 it always saves the hash.
 * For other types it calls resetPin when pinState is 8901, 8902 or 8903, and saves the hash
 * otherwise.
 */
package app.main

import app.analytics2.AppUtils

internal class PinHashTask(
    private val fragment: PinFragment,
    private val pin: String,
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val saltPin = pin.hashCode().toString()
                val hashCode = AppUtils.prefixSalt() + saltPin + AppUtils.middleSalt() + AppUtils.suffixSalt()
                // The PIN's String.hashCode is salted on both sides and hashed again. Masking with
                // Integer.MAX_VALUE clears the sign bit, so the result is never negative; for
                // example, "1234" first becomes "1509442".
                val pinHash = (hashCode.hashCode() and Integer.MAX_VALUE).toString()
                fragment.savePin(pinHash)
            }
            else -> {
                if (fragment.pinState == 8902 || fragment.pinState == 8901 || fragment.pinState == 8903) {
                    // the hash is computed but not used in these states
                    val saltPin = pin.hashCode().toString()
                    val hashCode = AppUtils.prefixSalt() + saltPin + AppUtils.middleSalt() + AppUtils.suffixSalt()
                    val pinHash = (hashCode.hashCode() and Integer.MAX_VALUE).toString()
                    fragment.resetPin()
                } else {
                    val saltPin = pin.hashCode().toString()
                    val hashCode = AppUtils.prefixSalt() + saltPin + AppUtils.middleSalt() + AppUtils.suffixSalt()
                    val pinHash = (hashCode.hashCode() and Integer.MAX_VALUE).toString()
                    fragment.savePin(pinHash)
                }
            }
        }
    }
}
