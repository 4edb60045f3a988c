/*
 * Stateless byte helpers: XOR of two arrays, UTF-8 decoding, URL-safe unpadded Base64, and
 * uppercase hex built from the shared HexDigits table.
 */
package app.analytics2

import android.util.Base64

object ByteCodec {

    private val hexDigits = HexDigits.hexDigits

    /**
     * The result length follows a; if b is shorter, the out-of-range index is caught and an empty
     * array is returned instead.
     */
    fun xor(a: ByteArray, b: ByteArray): ByteArray {
        try {
            val all = ArrayList<Byte>()
            val size = a.size
            for (i in 0 until size) {
                all.add((a[i].toInt() xor b[i].toInt()).toByte())
            }
            return all.toByteArray()
        } catch (e: Exception) {
        }
        return ByteArray(0)
    }

    @JvmStatic
    fun toUtf8String(bytes: ByteArray): String {
        return String(bytes, Charsets.UTF_8)
    }

    @JvmStatic
    fun toBase64(bytes: ByteArray): String {
        // Uses the URL-safe alphabet with no line breaks and no '=' padding, so 2 bytes give 3
        // characters instead of 4.
        return Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE);
    }

    /** Hex text of the bytes (same as toHex); used for digests in preference keys. */
    fun encode(bytes: ByteArray): String = toHex(bytes)

    fun toHex(bytes: ByteArray): String {
        val buffer = StringBuffer()
        for (byte in bytes) {
            // The high nibble comes first, so byte 0xA5 (-91) gives 'A' and then '5'.
            buffer.append(hexDigits[(byte.toInt() and 0xf0) ushr 4])
            buffer.append(hexDigits[byte.toInt() and 0x0f])
        }
        return buffer.toString()
    }
}
