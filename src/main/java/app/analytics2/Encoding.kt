package app.analytics2

/** Text <-> bytes used by the key wrapping in SecureSettings. */
object Encoding {
    /** UTF-8 bytes of the text. */
    @JvmStatic
    fun encode(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)

    /** Bytes of Base64 text in either alphabet, padded or not. */
    @JvmStatic
    fun decode(text: String): ByteArray = Base64Util.decode(text)
}
