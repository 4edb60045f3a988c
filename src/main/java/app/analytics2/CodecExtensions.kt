package app.analytics2

/** Base64 text (either alphabet) to bytes. */
fun String.decodeToBytes(): ByteArray = Base64Util.decode(this)

/** UTF-8 bytes of the text. */
fun String.encodeToBytes(): ByteArray = Encoding.encode(this)

/** Hex text of the bytes (upper case, as ByteCodec.toHex). */
fun ByteArray.encodeToString(): String = ByteCodec.toHex(this)

/** URL-safe Base64 of the bytes, as the other encrypted request bodies are sent. */
fun ByteArray.encodeToBase64(): String = ByteCodec.toBase64(this)
