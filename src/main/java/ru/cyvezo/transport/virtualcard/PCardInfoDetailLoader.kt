/*
 * Decrypts a card's stored personal data and parses it into a PCardInfoDetail of fields plus the
 * perso expiry date and extra text. The hex SHA-256 of the card id names both the preferences
 * entry that holds the IV and the Android Keystore key alias. The preferences file name comes from
 * the current region group and vCardGroup. Any exception yields null, never a partial result.
 */
package ru.cyvezo.transport.virtualcard

import android.content.Context
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import common.asBytes
import common.asString
import common.fromBase64
import common.logger
import common.toHex
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.math.abs
import org.json.JSONObject

internal fun VirtualCipurseCardWorkerImpl.loadPCardInfoDetail(mCardId: String): PCardInfoDetail? {
    // With the card flag off, nothing is read and null is returned.
    if (!FeatureFlags.isCardFlagEnabled())
        return null
    logger.d("PCardInfoDetail", "start $mCardId")
    val cardPerso = PCardInfoHelper.getPCardInfoData(mCardId)
    // Missing or empty stored data returns null before any keystore or cipher work.
    if (cardPerso.isNullOrEmpty()) {
        logger.d("PCardInfoDetail", "no perso $mCardId")
        return null
    }
    try {
        logger.d("PCardInfoDetail", "start decrypt $mCardId")
        val digest =
            MessageDigest.getInstance("SHA-256", "SC")
        val msgDigestBytes = mCardId.asBytes()
        digest.update(msgDigestBytes)
        val msgDigest = digest.digest()
        val msgDigestString = msgDigest.toHex()
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val cipher =
            Cipher.getInstance("AES/CBC/PKCS7Padding")
        val pref = App.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.vCardGroup
            ),
            Context.MODE_PRIVATE
        )
        val sCardCommunicateIv = "virtual-card-communicate-iv-" + msgDigestString
        val cardCommunicateIvStr = pref.getString(sCardCommunicateIv, "")
        val cardCommunicateIv = fromBase64(cardCommunicateIvStr ?: "")

        // The key alias is the same hex digest with a -COMMUNICATE suffix. A missing alias makes
        // the cast fail, and the outer catch then returns null.
        val keyString = msgDigestString + "-COMMUNICATE"
        var key = keyStore.getKey(
            keyString,
            null
        ) as SecretKey

        val ivSpec = IvParameterSpec(cardCommunicateIv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)

        val closeCardAnswerBytes = fromBase64(cardPerso)
        // A block result whose size is far off the expected one is retried as a stream
        var card = try {
            val outputSize = cipher.getOutputSize(closeCardAnswerBytes.size)
            val respData = cipher.doFinal(closeCardAnswerBytes)
            // With an outputSize of 1024, a 1010-byte result passes (difference 14), while an
            // 800-byte one (difference 224) is thrown to the fallback. A JSON parse failure of the
            // block result also lands in that fallback.
            if (abs(respData.size - outputSize) > 128) {
                throw Exception()
            }
            JSONObject(respData.asString())
        } catch (ex: Exception) {
            key = keyStore.getKey(keyString, null) as SecretKey
            // The cipher is initialized again with the same key and IV, so the stream attempt
            // starts from a fresh decryption state.
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
            val decrypted = streamEncDec(closeCardAnswerBytes, cipher)
            JSONObject(decrypted.asString())
        }
        logger.d("PCardInfoDetail", "end decrypt $mCardId")

        var persoExpDate: String? = null
        var persoExtra: String? = null

        if (card.has("perso")) {
            val persoJson = card.getJSONObject("perso")
            // expdate and extra are read in separate try blocks, so a missing one stays null
            // without losing the other.
            try {
                persoExpDate = persoJson.getString("expdate")
            } catch (ignore: Exception) {
            }
            try {
                persoExtra = persoJson.getString("extra")
            } catch (ignore: Exception) {
            }
        }


        val fields = arrayListOf<PCardInfoField>()
        if (card.has("field")) {
            val json = card.getJSONObject("field")
            val fieldNames = PCardInfoHelper.getFieldsNames()
            // Each key of the field object becomes one PCardInfoField, with its display name
            // looked up in PCardInfoHelper's table. A getString failure here escapes to the outer
            // catch and drops the whole result.
            for (key in json.keys()) {
                val fieldName = fieldNames[key]
                val fieldValue = json.getString(key)
                val field = PCardInfoField(key, fieldName, fieldValue)
                fields.add(field)
            }
        }
        logger.d("PCardInfoDetail", "end $mCardId")
        return PCardInfoDetail(fields, persoExpDate, persoExtra)
    }
    catch (e : Exception) {
        return null
    }
}
