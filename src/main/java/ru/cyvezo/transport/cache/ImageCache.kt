package ru.cyvezo.transport.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.core.AppHelper
import org.json.JSONObject
import ru.cyvezo.transport.utils.SettingsKeys

/**
 * Pending card write operations, kept until the new sector image is written to the card.
 * Each operation is stored under its id with the owner key, the card UID, the sector, its
 * type/mode/format/status, the card number, the image read from the card (O) and the image to
 * write (N). A card number also maps to the UID of the card it was last seen on.
 * Lookups that find nothing return Int.MIN_VALUE (ids) or null (UIDs); reads of a missing
 * operation throw.
 */
object ImageCache {
    private val PREFS = SettingsKeys.ICACHE_GROUP
    private const val OP = "op_"
    private const val UID = "uid_"

    private val prefs: SharedPreferences
        get() = AppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    private fun operation(id: Int): JSONObject =
        JSONObject(prefs.getString(OP + id, null) ?: throw IllegalStateException("No cached operation $id"))

    @Synchronized
    fun add(
        id: Int, owner: Int, uid: ByteArray, sector: Int, type: Int, mode: Int, format: Int,
        number: String, status: Int, oImage: ByteArray, nImage: ByteArray
    ) {
        val op = JSONObject()
            .put("owner", owner)
            .put("uid", hex(uid))
            .put("sector", sector)
            .put("type", type)
            .put("mode", mode)
            .put("format", format)
            .put("number", number)
            .put("status", status)
            .put("o", encode(oImage))
            .put("n", encode(nImage))
        prefs.edit()
            .putString(OP + id, op.toString())
            .putString(UID + owner + "_" + number, encode(uid))
            .apply()
    }

    /** The id of the operation stored for this owner, card UID and sector, or Int.MIN_VALUE. */
    @Synchronized
    fun getOperationID(owner: Int, uid: ByteArray?, sector: Int): Int {
        if (uid == null) return Int.MIN_VALUE
        val uidHex = hex(uid)
        for ((key, value) in prefs.all) {
            if (!key.startsWith(OP) || value !is String) continue
            val op = try { JSONObject(value) } catch (e: Exception) { continue }
            if (op.optInt("owner") == owner && op.optString("uid") == uidHex && op.optInt("sector") == sector) {
                return key.removePrefix(OP).toIntOrNull() ?: continue
            }
        }
        return Int.MIN_VALUE
    }

    fun getOperationFormat(id: Int): Int = operation(id).getInt("format")

    fun getOperationMode(id: Int): Int = operation(id).getInt("mode")

    fun getOperationType(id: Int): Int = operation(id).getInt("type")

    fun getOperationStatus(id: Int): Int = operation(id).getInt("status")

    fun getCardNumber(id: Int): String = operation(id).getString("number")

    fun getOImage(id: Int): ByteArray = decode(operation(id).getString("o"))

    fun getNImage(id: Int): ByteArray = decode(operation(id).getString("n"))

    /** The UID last seen for this card number, or null. */
    fun getUIDfromNumber(owner: Int, number: String, sector: Int): ByteArray? {
        val stored = prefs.getString(UID + owner + "_" + number, null) ?: return null
        return decode(stored)
    }

    @Synchronized
    fun removeNumberUID(owner: Int, number: String) {
        prefs.edit().remove(UID + owner + "_" + number).apply()
    }

    /** Drops the operation and the number-to-UID link it made. */
    @Synchronized
    fun remove(id: Int, owner: Int, uid: ByteArray?, number: String?) {
        val editor = prefs.edit().remove(OP + id)
        if (number != null) editor.remove(UID + owner + "_" + number)
        editor.apply()
    }
}
