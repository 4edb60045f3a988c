package common

import android.content.Context
import android.util.Base64
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.virtualcard.VirtualCipurseAPDUConst

// Byte and text conversions of the virtual card code. Hex is upper case (as ByteCodec.toHex),
// stored binary values are standard Base64 without line breaks.

fun String.utf8ToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)
fun String.asBytes(): ByteArray = utf8ToByteArray()
fun ByteArray.utf8String(): String = String(this, Charsets.UTF_8)
fun ByteArray.asString(): String = utf8String()

fun ByteArray.bytesToHexForSave(): String = ByteCodec.toHex(this)
fun ByteArray.byteArray2Hex(): String = ByteCodec.toHex(this)
fun ByteArray.toHex(): String = ByteCodec.toHex(this)

/** One length or tag byte as two hex digits, e.g. 10 -> "0A". */
fun Int.toHex(): String = String.format("%02X", this and 0xFF)

fun String.hexToByteArray(): ByteArray = Base64Util.hexToBytes(this)
fun String.hexStringToByteArray(): ByteArray = Base64Util.hexToBytes(this)

/** Hex of the ASCII codes of the text, e.g. "NVC" -> "4E5643". */
fun String.asciiToHex(): String = ByteCodec.toHex(toByteArray(Charsets.US_ASCII))

fun ByteArray.concatWith(other: ByteArray): ByteArray = this + other

fun ByteArray.encodeData(): String = Base64.encodeToString(this, Base64.NO_WRAP)
fun String.decodeData(): ByteArray = Base64Util.decode(this)
fun ByteArray.toBase64(): String = encodeData()
fun fromBase64(text: String): ByteArray = Base64Util.decode(text)
/** The text's UTF-8 bytes: the crypto worker hashes a card id with it into the same key alias the card worker stores. */
fun String.base64to(): ByteArray = utf8ToByteArray()

/** Removes one key from a preference group, synchronously. */
fun removePref(group: String, key: String) {
    App.getInstance().getSharedPreferences(group, Context.MODE_PRIVATE).edit().remove(key).commit()
}

/** Card profiles are cached per app language: the key of the current user's profile view. */
fun currentUser(): String = AppUtils.getLanguage()

/** AID of the virtual card application, hex (the MF's 4F tag). */
fun cardAid(): String = VirtualCipurseAPDUConst.CARD_AID.toHex()

/** Debug log of the card code; hands on to the app's Logger2. */
object CardLog {
    fun log(tag: String, msg: String) = Logger2.log(tag, msg)
    fun d(tag: String, msg: String) = Logger2.d(null, tag, msg)
}

val logger: CardLog get() = CardLog
