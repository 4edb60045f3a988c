package tools

import app.analytics2.Base64Util

/** Bytes of hex text, e.g. a status word "6A82". */
fun String.hexToBytes(): ByteArray = Base64Util.hexToBytes(this)
