/*
 * Decrypts a card's stored photo and returns the plain bytes re-encoded as Base64, or null. It
 * uses the same digest, IV, key alias and block-then-stream steps as loadPCardInfoDetail, but
 * reads the ciphertext from a personal-card-photo- entry.
 */
package ru.cyvezo.transport.virtualcard

import android.content.Context
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import common.asBytes
import common.fromBase64
import common.toBase64
import common.toHex
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.math.abs

internal fun VirtualCipurseCardWorkerImpl.loadPCardPhoto(mCardId: String): String? {
    // The whole body sits inside the try, so a disabled flag, a missing key or a failed decryption
    // all produce null.
    return try {
        if (!FeatureFlags.isCardFlagEnabled())
            return null
        val msgDigestBytes = mCardId.asBytes()
        val digest =
            MessageDigest.getInstance("SHA-256", "SC")
        digest.update(msgDigestBytes)
        val msgDigest = digest.digest()
        val msgDigestString = msgDigest.toHex()

        val pref = App.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.vCardGroup
            ),
            Context.MODE_PRIVATE
        )
        // For a hex digest ab12..., the photo lives under personal-card-photo-ab12... in the
        // regional preferences file. An absent or empty entry returns null before the keystore is
        // opened.
        val sCardPhoto = "personal-card-photo-" + msgDigestString
        val imageStr = pref.getString(sCardPhoto, "") ?: ""
        if (imageStr.isEmpty()) return null

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // pref1 opens the same preferences file as pref, because its name is built from the same
        // region group and vCardGroup.
        val pref1 = App.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.vCardGroup
            ),
            Context.MODE_PRIVATE
        )
        val sCardCommunicateIv = "virtual-card-communicate-iv-" + msgDigestString
        val cardCommunicateIvStr = pref1.getString(sCardCommunicateIv, "")
        val cardCommunicateIv = fromBase64(cardCommunicateIvStr ?: "")

        val keyString = msgDigestString + "-COMMUNICATE"
        var key = keyStore.getKey(
            keyString,
            null
        ) as SecretKey

        val ivSpec = IvParameterSpec(cardCommunicateIv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)

        val closeCardAnswerBytes = fromBase64(imageStr)
        // A block result whose size is far off the expected one is retried as a stream
        try {
            val outputSize = cipher.getOutputSize(closeCardAnswerBytes.size)
            val respData = cipher.doFinal(closeCardAnswerBytes)
            // A result more than 128 bytes away from outputSize, for example 900 bytes against
            // 1040, is decrypted again via streamEncDec.
            if (abs(respData.size - outputSize) > 128) {
                throw java.lang.Exception()
            }
            // The photo comes back as Base64 of the decrypted bytes, not as text.
            respData.toBase64()
        } catch (ex: java.lang.Exception) {
            key = keyStore.getKey(keyString, null) as SecretKey
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
            val decrypted = streamEncDec(closeCardAnswerBytes, cipher)
            decrypted.toBase64()
        }
    } catch (e: Exception) {
        null
    }
}
