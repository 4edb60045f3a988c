package app.analytics2

import android.util.Base64

/**
 * Byte conversions: Base64 text to bytes, text to UTF-8 bytes, and hex (upper case, as
 * ByteCodec.toHex) in both directions.
 */
object Base64Util {
    /** Decodes Base64 in the standard or URL-safe alphabet, with or without padding. */
    @JvmStatic
    fun decode(text: String): ByteArray {
        val normalized = text.trim().replace('-', '+').replace('_', '/')
        return Base64.decode(normalized, Base64.DEFAULT)
    }

    @JvmStatic fun decodeBase64(text: String): ByteArray = decode(text)
    @JvmStatic fun fromBase64(text: String): ByteArray = decode(text)

    @JvmStatic fun toBytes(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)
    @JvmStatic fun getBytes(text: String): ByteArray = toBytes(text)
    @JvmStatic fun toUtf8Bytes(text: String): ByteArray = toBytes(text)

    /** Hex text of the bytes, e.g. a digest used in preference keys. */
    @JvmStatic fun encode(bytes: ByteArray): String = ByteCodec.toHex(bytes)
    @JvmStatic fun encode(text: String): String = ByteCodec.toHex(toBytes(text))
    @JvmStatic fun toHex(bytes: ByteArray): String = ByteCodec.toHex(bytes)

    /** Bytes of hex text; an odd trailing digit is ignored. */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray {
        val clean = hex.trim()
        val out = ByteArray(clean.length / 2)
        for (i in out.indices) {
            out[i] = ((Character.digit(clean[2 * i], 16) shl 4) + Character.digit(clean[2 * i + 1], 16)).toByte()
        }
        return out
    }

    @JvmStatic fun decodeHex(hex: String): ByteArray = hexToBytes(hex)
    @JvmStatic fun fromHex(hex: String): ByteArray = hexToBytes(hex)
}
