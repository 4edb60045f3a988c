package ru.cyvezo.transport.virtualcard

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.analytics2.FeatureFlags
import common.Region
import common.asciiToHex
import common.bytesToHexForSave
import common.cardAid
import common.concatWith
import common.currentUser
import common.decodeData
import common.encodeData
import common.expDatePattern
import common.hexToByteArray
import common.logger
import common.removePref
import common.toHex
import common.utf8String
import common.utf8ToByteArray
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.card.CardProfileColor
import ru.cyvezo.transport.api.models.card.CardStateDescription
import ru.cyvezo.transport.api.models.card.CardStatusIssueData
import ru.cyvezo.transport.api.models.card.CardStatusRequestData
import ru.cyvezo.transport.api.models.card.CardStatusUpdateData
import ru.cyvezo.transport.cache.cardprofile.CardProfileDao
import ru.cyvezo.transport.cache.cardprofile.CardProfileItemDB
import ru.cyvezo.transport.mfProfileCodes
import ru.cyvezo.transport.utils.SettingsKeys
import kotlinx.coroutines.Dispatchers

class VirtualCipurseCardWorkerImpl : VirtualCipurseCardWorker {

    /**
     * Set by getSelectedCard and cleared by selectCard. checkSelectedCardValueValid reads it to
     * tell whether the selected card was read within the last 1500 ms.
     */
    private var getSelectedCardLastTime: Long? = null

    /**
     * Retry counter for decCard, shared across calls. loadCard resets it to 0 immediately before
     * each decryption, so a failure count never carries over from one load to the next.
     */
    var decCount: Int = 0

    /**
     * Must be assigned before any profile method (updateCardProfilesInfo, getCardProfiles,
     * getCardProfilesIds) runs; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var cardProfileDao: CardProfileDao

    /**
     * Appends vid to the pipe-joined "virtual-card-set" list only if it is absent. Then it calls
     * addCardToUserSet, unless an earlier step threw, in which case the exception is swallowed and
     * the user set is left untouched. Example: stored "a|b" plus vid "c" becomes "a|b|c", and a
     * second call with "c" writes nothing to the global set.
     */
    @Synchronized
    private fun addCardToGlobalSet(vid: String) {
        try {
            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardSetString = App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("virtual-card-set", null)
            // A missing key starts an empty list. A present value is split on '|', so a vid must
            // never contain '|' or it would be read back as two ids.
            val set = cardSetString?.split("|")?:setOf<String>()
            val list = set.toMutableList()
            if (!list.contains(vid)) {
                list.add(vid)
                val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-set", list.joinToString("|")).commit()
            }

            // This runs even when vid was already in the global set, so an earlier issued card can
            // still reach the user set.
            addCardToUserSet(vid)
        } catch (ex: Exception) {
        }
    }

    /**
     * Same pipe-joined handling as the global set, but on "virtual-card-user-set". Only a vid that
     * was not yet present is made the selected card through selectCard; a duplicate call neither
     * writes nor changes the selection.
     */
    @Synchronized
    private fun addCardToUserSet(vid: String) {
        try {
            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardSetString = App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("virtual-card-user-set", null)
            val set = cardSetString?.split("|")?:setOf<String>()
            val list = set.toMutableList()
            if (!list.contains(vid)) {
                list.add(vid)
                val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-user-set", list.joinToString("|")).commit()
                logger.log("VCARD_SELECT", "2 | $vid")
                selectCard(vid)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Removes the decryption-error counter and its timestamp that incrementDecError writes. Both
     * keys end in the SHA-256 hex of vid and must use the same digest and hex conversion as the
     * writer to match. A missing "SC" provider or any other exception is swallowed, leaving the
     * counters in place.
     */
    @Synchronized
    private fun clearDecError(vid: String) {
        try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHashHex = vidDigestHash.bytesToHexForSave()

            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().remove("virtual-dec-errors-$vidDigestHashHex").commit()

            val prefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(prefsKey2, Context.MODE_PRIVATE).edit().remove("virtual-dec-errors-time-$vidDigestHashHex").commit()
        } catch (ex: Exception) {
        }
    }

    /**
     * Counterpart of clearInitError's writer, incrementInitError. It is called after a successful
     * initCard, so a card that finally initializes starts from zero init errors.
     */
    @Synchronized
    private fun clearInitError(vid: String) {
        try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHashHex = vidDigestHash.bytesToHexForSave()

            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().remove("virtual-init-errors-$vidDigestHashHex").commit()

            val prefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(prefsKey2, Context.MODE_PRIVATE).edit().remove("virtual-init-errors-time-$vidDigestHashHex").commit()
        } catch (ex: Exception) {
        }
    }

    /**
     * The digest is computed outside the try block, so a failure to obtain the "SC" SHA-256
     * instance throws out of removeCard before anything is removed. The preference removals stop
     * at the first exception, but the shortcut, key deletion and list-update steps below still
     * run.
     */
    override fun removeCard(vid: String) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val vidDigestHex = vidDigestHash.bytesToHexForSave()

        try {
            clearDecError(vid)
            val dataPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(dataPrefsKey, "virtual-card-data-$vidDigestHex")
            val openDataPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(openDataPrefsKey, "virtual-card-opendata-$vidDigestHex")
            val fingerPrintPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(fingerPrintPrefsKey, "virtual-card-fingerprint-$vidDigestHex")
            val issueIvPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(issueIvPrefsKey, "virtual-card-issue-iv-$vidDigestHex")
            val communicateIvPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(communicateIvPrefsKey, "virtual-card-communicate-iv-$vidDigestHex")
            val statusPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(statusPrefsKey, "virtual-card-status-$vidDigestHex")
            val statusTimePrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(statusTimePrefsKey, "virtual-card-status-time-$vidDigestHex")
            // Cascades into removing personal data, the updated-list entry, restore info and the
            // user-set entry. If this removes the last global card, it clears the whole
            // preferences group.
            removeCardFromGlobalSet(vid)
        } catch (ex: Exception) {
        }
        // These calls sit outside the try block, so shortcuts and keystore entries are removed
        // even when a preference removal threw.
        VirtualCardShortcutHelper.removeFromShortcuts(vid)
        // These four aliases are the ones created by saveCard (-CARD), issueAuthProcessing (-AUTH)
        // and keyContainerProcessing (-PROCESSING, -COMMUNICATE). deleteVirtualCardKey prints and
        // ignores any exception.
        deleteVirtualCardKey("$vidDigestHex-CARD")
        deleteVirtualCardKey("$vidDigestHex-AUTH")
        deleteVirtualCardKey("$vidDigestHex-PROCESSING")
        deleteVirtualCardKey("$vidDigestHex-COMMUNICATE")
        App.onCardListUpdated()
    }

    /**
     * Removes vid from the global set. When that leaves the set empty, edit().clear() erases every
     * value in the regional group, including the user set, selection, open data, encrypted cards,
     * colors and the restore map, not only the set itself.
     */
    @Synchronized
    private fun removeCardFromGlobalSet(vid: String) {
        try {
            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardSetString = App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("virtual-card-set", null)
            val set = cardSetString?.split("|")?:setOf<String>()
            val list = set.toMutableList()
            if (list.contains(vid)) {
                list.remove(vid)
                if (list.isNotEmpty()) {
                    val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-set", list.joinToString("|")).commit()
                } else {
                    val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().clear().commit()
                }
            }
        } catch (ex: Exception) {
        }


        // These four calls run whether or not vid was in the set and whether the update above
        // threw. Cleanup of the dependent data therefore does not rely on the set being
        // consistent.
        removeCardPData(vid)
        removeFromUpdatedCardList(vid)
        removeRestoreCardInfo(vid)
        removeCardFromUserSet(vid)
    }

    /**
     * Unlike the global set, an emptied user set removes only its own key, so the rest of the
     * group survives.
     */
    @Synchronized
    private fun removeCardFromUserSet(vid: String) {
        try {
            val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardSetString = App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("virtual-card-user-set", null)
            val set = cardSetString?.split("|")?:setOf<String>()
            val list = set.toMutableList()

            if (list.contains(vid)) {
                list.remove(vid)
                if (list.isNotEmpty()) {
                    val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-user-set", list.joinToString("|")).commit()
                } else {
                    val globalPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(globalPrefsKey, Context.MODE_PRIVATE).edit().remove("virtual-card-user-set").commit()
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Merges colour chains so that incoming entries win and stored entries survive only for
     * profiles not in the incoming list. Example: stored [(1,10),(2,20)] and incoming [(2,25)]
     * give [(2,25),(1,10)]. A missing or unparsable stored list counts as empty, and any failure
     * while writing is swallowed.
     */
    @Synchronized
    private fun updateProfileColorsIdsList(colorsProfiles: List<CardProfileColorChain>) {
        try {
            val gson = Gson()
            val cardProfileList = try {
                val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                val json = App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("card-profile-color-list", "")
                gson.fromJson<List<CardProfileColorChain>>(json, object : TypeToken<List<CardProfileColorChain>>() {}.type) ?: listOf()
            } catch (ex: Exception) {
                listOf<CardProfileColorChain>()
            }

            val newCardProfileList = colorsProfiles.toMutableList()

            cardProfileList.forEach { item ->
                if (newCardProfileList.firstOrNull { item2 -> item.profile == item2.profile } == null) {
                    newCardProfileList.add(item)
                }
            }

            val prefsKeyFinal = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(prefsKeyFinal, Context.MODE_PRIVATE).edit().putString("card-profile-color-list", gson.toJson(newCardProfileList)).commit()
        } catch (ex: Exception) {
        }
    }

    /**
     * Precondition: issueCard has run for this vid, so the -AUTH key and the issue IV exist. The
     * flow decrypts the payload, parses CardStatusIssueData, installs the -PROCESSING and
     * -COMMUNICATE keys from its key field, builds the MF from its uid and saves a card holding
     * only the MF. Any exception returns false, and keys or preferences written before the failing
     * step are left in place.
     */
    @Synchronized
    override fun initCard(vid: String, data: String): Boolean {
        try {
            logger.log("DATA_VCARD", data)
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHex = vidDigestHash.bytesToHexForSave()

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val gson = Gson()
            val decCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

            val ivLabel = "virtual-card-issue-iv-$vidDigestHex"

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            // Written by issueAuthProcessing under the same hashed-vid label, which is why
            // issueCard must come first.
            val iv = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(ivLabel, "") ?: ""
            val issueData = iv.decodeData()

            logger.log("VCARD_ISSUE_AUTH DATA IV", issueData.bytesToHexForSave())

            // If the alias is missing, getKey gives null and the cast throws, which the catch
            // turns into a false result.
            val secretKey = keyStore.getKey("$vidDigestHex-AUTH", null) as SecretKey
            decCipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(issueData))
            logger.log("VCARD_ISSUE_AUTH", "START DECRYPT")
            val hexData = decCipher.doFinal(data.decodeData())
            logger.log("VCARD_ISSUE_AUTH", "FINAL DECRYPT")
            val cardStatusIssueData = gson.fromJson(hexData.utf8String(), CardStatusIssueData::class.java)
            // The decoded key bytes are split and hashed by keyContainerProcessing; the hashed vid
            // hex is passed so its aliases match the ones used by updateCardData and
            // getDataForStatus.
            keyContainerProcessing(cardStatusIssueData.key.decodeData(), vidDigestHex)
            // Profile 0 falls through to the last branch of createMF, so the MF's final byte
            // becomes the first entry of mfProfileCodes.
            val mf = createMF(cardStatusIssueData.uid, 0)


            // updateOpenData is false, so the visual info that issueCard stored in open data is
            // kept. Open data is rewritten only if expiry or type differ. The image, IDF and VRF
            // files stay null until updateCardData fills them.
            saveCard(VirtualCard(vid, file3F00 = BinaryFile(mf)), false)
            // The card now exists locally, so its pending restore entry is no longer needed.
            removeRestoreCardInfo(vid)
            clearInitError(vid)

            return true
        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * Adds vid to the pipe-joined "virtual-card-updated" list at most once. loadCard calls it when
     * a stored card cannot be decrypted, and updateCardLastStatusTime removes the entry again
     * after a status refresh.
     */
    @Synchronized
    override fun putToUpdatedCardList(vid: String) {
        try {
            val updatedPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardUpdatedListString = App.getInstance().getSharedPreferences(updatedPrefsKey, Context.MODE_PRIVATE).getString("virtual-card-updated", null)
            val cardUpdatedList: List<String> = cardUpdatedListString?.split("|")?:listOf<String>()
            val updatedList = cardUpdatedList.toMutableList()

            if (!updatedList.contains(vid)) {
                updatedList.add(vid)
                val updatedPrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                App.getInstance().getSharedPreferences(updatedPrefsKey2, Context.MODE_PRIVATE).edit()
                    .putString("virtual-card-updated", updatedList.joinToString(separator = "|")).commit()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * The list is rewritten only when vid was present. Emptying it stores an empty joined string
     * instead of removing the key.
     */
    @Synchronized
    override fun removeFromUpdatedCardList(vid: String) {
        try {
            val updatedPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardUpdatedListString = App.getInstance().getSharedPreferences(updatedPrefsKey, Context.MODE_PRIVATE).getString("virtual-card-updated", null)
            val cardUpdatedList: List<String> = cardUpdatedListString?.split("|")?:listOf<String>()
            val updatedList = cardUpdatedList.toMutableList()

            if (updatedList.contains(vid)) {
                updatedList.remove(vid)
                val updatedPrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                App.getInstance().getSharedPreferences(updatedPrefsKey2, Context.MODE_PRIVATE).edit()
                    .putString("virtual-card-updated", updatedList.joinToString(separator = "|")).commit()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns the stored ids in insertion order. A missing key or any preference error gives an
     * empty list.
     */
    @Synchronized
    override fun getUpdatedCardList(): List<String> = try {
        val updatedPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        App.getInstance().getSharedPreferences(updatedPrefsKey, Context.MODE_PRIVATE).getString("virtual-card-updated", null)?.split("|")?:listOf<String>()
    } catch (ex: Exception) {
        listOf<String>()
    }

    /**
     * Decrypts a server update with the -COMMUNICATE key and the communicate IV, then merges it
     * into the stored card. Empty update fields keep the stored file or token, while expdate and
     * type are always taken from the update. When no decryptable card exists but open data does,
     * only expiry and type in open data are refreshed. It returns true in that case and also when
     * neither exists, and false only on an exception.
     */
    @Synchronized
    override fun updateCardData(vid: String, data: String): Boolean {
        try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHex = vidDigestHash.bytesToHexForSave()

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val gson = Gson()
            val decCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

            val ivLabel = "virtual-card-communicate-iv-$vidDigestHex"

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val iv = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(ivLabel, "") ?: ""
            val issueData = iv.decodeData()


            val secretKey = keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey
            decCipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(issueData))
            val hexData = decCipher.doFinal(data.decodeData())
            // Gson can return null here. Later accesses such as cardStatusUpdateData.expdate then
            // throw, and the catch returns false.
            val cardStatusUpdateData = gson.fromJson(hexData.utf8String(), CardStatusUpdateData::class.java)

            val imageFullData = mutableListOf<ByteArray>()

            val imageData = cardStatusUpdateData?.image?.let { image -> image.decodeData() }

            // The image is cut into 16-byte records and a shorter tail is dropped. Example: 50
            // bytes give 3 records covering bytes 0..47, and the last 2 bytes are discarded.
            imageData?.let { imageBytes ->
                while (imageFullData.size < imageBytes.size / 16) {
                    val oneBlock = imageBytes.copyOfRange(imageFullData.size * 16, (imageFullData.size + 1) * 16)
                    imageFullData.add(oneBlock)
                }
            }

            val cardData = loadCard(vid)
            val cardOpenData = getCardOpenData(vid)

            // A card without stored visual info gets a random visual id from 1 to 8 inclusive with
            // an empty first field.
            val cardVisualInfo = if (cardOpenData?.visualInfo == null) {
                try {
                    VirtualCardVisualInfo("", (1..8).random())
                } catch (ex: Exception) {
                    null
                }
            } else {
                cardOpenData.visualInfo
            }
            if (cardData != null) {
                val newCard = VirtualCard(
                    cardData.vid,
                    cardOpenData?.number,
                    cardVisualInfo,
                    cardStatusUpdateData.expdate,
                    if (imageFullData.isEmpty()) { cardData.file3F00 } else { changeMfVersion(cardData.file3F00, imageFullData.size / 3) },
                    if (imageFullData.isEmpty()) { cardData.file5F01 } else { LinearRecordFile(imageFullData) },
                    if (cardStatusUpdateData.idf == null || cardStatusUpdateData.idf.isEmpty()) { cardData.file5F02 } else { BinaryFile(cardStatusUpdateData.idf.decodeData()) },
                    if (cardStatusUpdateData.vrf == null || cardStatusUpdateData.vrf.isEmpty()) { cardData.file5F03 } else { ValueRecordFile(cardStatusUpdateData.vrf.decodeData()) },
                    if (cardStatusUpdateData.token == null || cardStatusUpdateData.token.isEmpty()) { cardData.token } else { cardStatusUpdateData.token },
                    cardStatusUpdateData.type
                )

                // The default updateOpenData=true rewrites open data from newCard's number, visual
                // info, expiry and type. This is how a freshly chosen random visual id is
                // persisted.
                saveCard(
                    newCard)

                return true
            } else {
                if (cardOpenData != null) {
                    val newCardOpenData = VirtualCardOpenData(
                        cardOpenData.number,
                        cardOpenData.visualInfo,
                        cardStatusUpdateData.expdate,
                        cardStatusUpdateData.type
                    )
                    saveCardOpenData(vid, newCardOpenData)
                }
            }

            // Reached when no stored card decrypted, whether or not open data existed.
            return true
        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * updateOpenData is false, so the number and visual info carried by card do not overwrite open
     * data; only a changed expiry or type does.
     */
    override fun updateCard(card: VirtualCard) {
        saveCard(card, false)
    }

    /**
     * The vid parameter here is already the SHA-256 hex of the card id (issueCard passes it), so
     * the aliases and labels match the ones other methods build from the digest. The method first
     * wipes keys and preferences left by an earlier issue under the same id, swallowing any
     * errors. It then derives the -AUTH key and issue IV from data.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, CertificateException::class)
    private fun issueAuthProcessing(data: ByteArray, vid: String) {
        try {
            deleteVirtualCardKey("$vid-CARD")
            deleteVirtualCardKey("$vid-AUTH")
            deleteVirtualCardKey("$vid-PROCESSING")
            deleteVirtualCardKey("$vid-COMMUNICATE")

            val dataKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(dataKey, "virtual-card-data-$vid")

            val fpKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(fpKey, "virtual-card-fingerprint-$vid")

            val issueIvKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(issueIvKey, "virtual-card-issue-iv-$vid")

            val communicateIvKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            removePref(communicateIvKey, "virtual-card-communicate-iv-$vid")
        } catch (ex: Exception) {

        }

        // Bytes at even indexes go to tail and bytes at odd indexes go to head, and tail is then
        // placed first. Example: [a,b,c,d,e] gives tail [a,c,e] and head [b,d], so the hashed
        // input is a,c,e,b,d.
        val tail = mutableListOf<Byte>()
        val head = mutableListOf<Byte>()
        var i = 0

        data.forEach { byte ->
            if (i++ % 2 == 0) {
                tail.add(byte)
            } else {
                head.add(byte)
            }
        }

        val vidAll = tail.toByteArray().concatWith(head.toByteArray())
        val vidHashDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidHashDigest.update(vidAll)
        val vidHash = vidHashDigest.digest()
        // The 32-byte SHA-256 output is used directly as an AES-256 key.
        val key = SecretKeySpec(vidHash, "AES")


        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val label = "virtual-card-issue-iv-$vid"


        // The IV is the first 16 bytes of SHA-256 over the key bytes, so it can be re-derived only
        // from the same auth data. initCard reads it back under this label.
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putString(label, run {
            val ivData = ByteArray(16)
            val vidHash2Digest = MessageDigest.getInstance("SHA-256", "SC")
            vidHash2Digest.update(vidHash)
            val vidHash2 = vidHash2Digest.digest()
            System.arraycopy(vidHash2, 0, ivData, 0, 16)
            ivData.encodeData()
        }).commit()

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // With randomized encryption disabled, Android Keystore accepts a caller-supplied IV in
        // encrypt mode. Decryption in initCard uses the stored IV with CBC and PKCS7 padding.
        keyStore.setEntry(
            "$vid-AUTH",
            KeyStore.SecretKeyEntry(key),
            KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setRandomizedEncryptionRequired(false)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build()
        )
    }

    /**
     * The order is: hash the id, clear decryption errors, derive the -AUTH key from hex-decoded
     * authData, add the id to the global and user sets (a newly added user card also becomes
     * selected), then seed open data. Exceptions from key derivation propagate, so a failed issue
     * never adds the card to the sets.
     */
    @Synchronized
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, CertificateException::class)
    override fun issueCard(vid: String, authData: String, type: Int?) {
        val vidDigestHashFix = MessageDigest.getInstance("SHA-256", "SC")
        vidDigestHashFix.update(vid.utf8ToByteArray())
        val vidDigestHashFix1 = vidDigestHashFix.digest()
        val vidDigestFix = vidDigestHashFix1.bytesToHexForSave()

        clearDecError(vid)
        issueAuthProcessing(authData.hexToByteArray(), vidDigestFix)
        addCardToGlobalSet(vid)
        try {
            // Seeds open data with a random visual id from 1 to 8 and type 0 when none is given.
            // Later saves with updateOpenData=false keep this visual info.
            saveCardOpenData(vid, VirtualCardOpenData(visualInfo = VirtualCardVisualInfo("", (1..8).random()), type = type?:0))
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds the MF as hex text and then converts it to bytes. An outer "88" prefix and a
     * total-length byte are followed by four fields, and every length is the field's hex character
     * count halved. uid and cardAid() must therefore be hex strings of even length. Example: the
     * label field is "50", its byte count 15 (from the 15 ASCII characters of the label), then the
     * label bytes, 17 bytes in all.
     */
    private fun createMF(uid: String, profile: Int): ByteArray {
        val rid = cardAid()
        val rid_suffix = "NVC".asciiToHex()
        val label = "UM_VIRTUAL_CARD".asciiToHex()

        val fid1 = "4F" + (rid.length / 2).toHex() + rid
        val fid2 = "4A0A" + uid + rid_suffix
        val fid3 = "50" + (label.length / 2).toHex() + label
        // The profile field is placed last, so its value is the MF's final byte. changeMfVersion
        // relies on this when it overwrites the last byte.
        val fid4 = "4B01" + if (profile == 1) {
            "05"
        } else if (profile > 1) {
            "06"
        } else {
            mfProfileCodes.first().toHex()
        }
        val fidLength = fid1.length / 2 + fid2.length / 2 + fid3.length / 2 + fid4.length / 2
        return  ("88" + fidLength.toHex() + fid1 + fid2 + fid3 + fid4).hexToByteArray()
    }


    /**
     * The parameter is a full keystore alias, not a card id. Callers append -CARD, -AUTH,
     * -PROCESSING or -COMMUNICATE themselves. Failures are printed and otherwise ignored.
     */
    private fun deleteVirtualCardKey(vid: String) {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            keyStore.deleteEntry(vid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Splits data the opposite way from issueAuthProcessing: odd-index bytes come first, then
     * even-index bytes. Example: [k0,k1,k2,k3] becomes k1,k3,k0,k2. That reordered array becomes
     * the -PROCESSING key as is, so data's length must be a valid AES key size for the import to
     * succeed. Its SHA-256 becomes the -COMMUNICATE key, and the first 16 bytes of SHA-256 over
     * that hash become the communicate IV.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, CertificateException::class)
    private fun keyContainerProcessing(data: ByteArray, vid: String) {
        val digits = mutableListOf<Byte>()
        val evens = mutableListOf<Byte>()
        var i = 0

        data.forEach { byte ->
            if (i++ % 2 == 0) {
                evens.add(byte)
            } else {
                digits.add(byte)
            }
        }

        val key = SecretKeySpec(digits.toByteArray().concatWith(evens.toByteArray()), "AES")
        val vidHashDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidHashDigest.update(digits.toByteArray().concatWith(evens.toByteArray()))
        val vidHash = vidHashDigest.digest()
        val secrtetKey = SecretKeySpec(vidHash, "AES")

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val label = "virtual-card-communicate-iv-$vid"


        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putString(label, run {
            val ivData = ByteArray(16)
            val vidHash2Digest = MessageDigest.getInstance("SHA-256", "SC")
            vidHash2Digest.update(vidHash)
            val vidHash2 = vidHash2Digest.digest()
            System.arraycopy(vidHash2, 0, ivData, 0, 16)
            ivData.encodeData()
        }).commit()

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // The -PROCESSING key is imported without padding, so any cipher using it must work on
        // whole 16-byte blocks.
        keyStore.setEntry(
            "$vid-PROCESSING",
            KeyStore.SecretKeyEntry(key),
            KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setRandomizedEncryptionRequired(false)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build()
        )
        // The -COMMUNICATE key is used with PKCS7 padding and the stored communicate IV by
        // updateCardData, getDataForStatus and updateCardPData.
        keyStore.setEntry(
            "$vid-COMMUNICATE",
            KeyStore.SecretKeyEntry(secrtetKey),
            KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setRandomizedEncryptionRequired(false)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build()
        )
    }

    // Rewrites the profile byte (last byte) of the MF data according to the image count
    private fun changeMfVersion(mf: BinaryFile, imageCount: Int): BinaryFile {
        val mfArray = mf.data
        // The mapping matches createMF's profile field: 1 gives "05", more than 1 gives "06", and
        // 0 or a negative count gives the first mfProfileCodes entry.
        val profile = if (imageCount == 1) {
            "05"
        } else if (imageCount > 1) {
            "06"
        } else {
            mfProfileCodes.first().toHex()
        }

        // The byte is written into the array obtained from mf.data, and that array is wrapped in a
        // new BinaryFile. An empty MF makes the index -1 and throws.
        mfArray[mfArray.size - 1] = profile.hexToByteArray().first()
        return BinaryFile(mfArray)
    }

    /**
     * Hashes the decimal text of a non-negative number derived from a SecureRandom int and returns
     * the digest as hex. The "and Int.MAX_VALUE" clears the sign bit of the hash code.
     * getDataForStatus lowercases the result before sending it.
     */
    private fun getNonce(): String {
        val random = SecureRandom()
        val nonceDigest = MessageDigest.getInstance("SHA-256", "SC")
        nonceDigest.update((random.nextInt(Int.MAX_VALUE).toString().hashCode() and Int.MAX_VALUE).toString().utf8ToByteArray())
        return nonceDigest.digest().bytesToHexForSave()
    }

    /**
     * Looks up the colour id linked to a profile in the chain list written by
     * updateProfileColorsIdsList. A missing list makes Gson return null, the non-null declared
     * type then throws, and the catch yields null just as an unknown profile does.
     */
    @Synchronized
    private fun getColorId(profile: Int): Int? {

        try {
            val gson = Gson()

            val cardProfileColorListLabel = "card-profile-color-list"

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardProfileList = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(cardProfileColorListLabel, "")

            val cardProfileListObj: List<CardProfileColorChain> = gson.fromJson(cardProfileList, object : TypeToken<List<CardProfileColorChain>>() {}.type)

            val colorChain = cardProfileListObj.firstOrNull { item -> item.profile == profile }

            return colorChain?.color
        } catch (ex: Exception) {

        }

        return null
    }

    /**
     * Decrypts a stored card with the key under alias and retries on any failure. loadCard resets
     * decCount to 0, after which there are at most 11 attempts: the first 8 use doFinal and the
     * last 3 use streamEncDec. When decCount is already 10 the original exception is rethrown to
     * loadCard.
     */
    @Synchronized
    @Throws(Exception::class)
    private fun decCard(encCard: String, alias: String, isRetry: Boolean = false): VirtualCard {

        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val gson = Gson()
            val decCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // The IV must match the fixed one in saveCard, because the card blob is stored without
            // its IV.
            val iv = ("00000000000000000000000000000000").hexToByteArray()

            val secretKeyEntry = keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry
            decCipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.secretKey, IvParameterSpec(iv))

            val encArray = encCard.decodeData()

            // A plaintext whose size differs from the cipher's predicted output size by more than
            // 128 bytes is treated as a failed decryption and sent down the retry path.
            val blockSize = decCipher.getOutputSize(encArray.size)

            val hexData = if (isRetry) streamEncDec(encArray, decCipher) else decCipher.doFinal(encArray)

            if (abs(hexData.size - blockSize) > 128) {
                throw Exception()
            }

            val json = hexData.utf8String()

            return gson.fromJson(json, VirtualCard::class.java)
        } catch (ex: Exception) {
            if (decCount >= 10) {
                throw ex
            }
            decCount++
            return decCard(encCard, alias, decCount >= 8)
        }
    }

    /**
     * Runs whichever operation the cipher was initialised for by reading it through a
     * CipherInputStream in 8 KB chunks. Callers re-initialise the cipher before passing it,
     * because a failed or finished doFinal leaves it unusable for a fresh message.
     */
    @Throws(IOException::class)
    internal fun streamEncDec(encArray: ByteArray, decCipher: Cipher): ByteArray {
        val cis = CipherInputStream(ByteArrayInputStream(encArray), decCipher)
        val bos = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var read: Int
        while (cis.read(buffer).also { read = it } >= 0) {
            bos.write(buffer, 0, read)
        }
        return bos.toByteArray()
    }

    /**
     * Replaces a stored card's image with image split into 16-byte records, dropping any shorter
     * tail. The MF profile byte is rewritten only when the record count changes and the new image
     * is not empty. Number and visual info are taken from open data, and the default saveCard
     * rewrites open data from them. It returns false when no card decrypts or on any error.
     */
    override fun updateCardImage(vid: String, image: ByteArray): Boolean {
        try {
            val cardData = loadCard(vid)
            val cardOpenData = getCardOpenData(vid)

            val imageFullData = mutableListOf<ByteArray>()
            while (imageFullData.size < image.size / 16) {
                val oneBlock = image.copyOfRange(imageFullData.size * 16, (imageFullData.size + 1) * 16)
                imageFullData.add(oneBlock)
            }

            if (cardData != null) {
                val newCard = VirtualCard(
                    cardData.vid,
                    cardOpenData?.number,
                    cardOpenData?.visualInfo,
                    cardData.expDate,
                    if ((cardData.file5F01?.records?.size != imageFullData.size) && imageFullData.isNotEmpty()) { changeMfVersion(cardData.file3F00, imageFullData.size / 3) } else { cardData.file3F00 },
                    if (imageFullData.isEmpty()) { cardData.file5F01 } else { LinearRecordFile(imageFullData) },
                    cardData.file5F02,
                    cardData.file5F03,
                    cardData.token,
                    cardData.type
                )
                saveCard(
                    newCard)

                return true
            }
        } catch (ex: Exception) {
        }

        return false
    }

    @Synchronized
    private fun loadCard(vid: String): VirtualCard? {
        try {
            val cachedCard = App.getCachedCard(vid)
            if (cachedCard != null) {
                return cachedCard
            }

            val vidMd = MessageDigest.getInstance("SHA-256", "SC")
            vidMd.update(vid.utf8ToByteArray())
            val vidDigest = vidMd.digest().bytesToHexForSave()
            val alias = "$vidDigest-CARD"

            logger.log("HCE_EMULATOR", "LOAD CARD LABEL = $alias")

            var cardData = ""

            val vidDigestHashHex = vidDigest

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardDataKey = "virtual-card-data-$vidDigestHashHex"
            cardData = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(cardDataKey, "") ?: ""

            if (cardData.isNotEmpty()) {
                try {
                    // Reset here so decCard's retry budget starts fresh for this load.
                    decCount = 0
                    val card = decCard(cardData, alias)
                    clearDecError(vid)
                    App.cacheCard(vid, card)
                    return card
                } catch (ex: Exception) {
                    // the stored card can't be decrypted, mark it for update
                    putToUpdatedCardList(vid)
                    return null
                }
            } else {
                logger.log("HCE_EMULATOR", "LOAD CARD ENCCARD NOT FOUND")
                return null
            }
        } catch (ex: Exception) {
            return null
        }
    }

    @Synchronized
    private fun saveCard(card: VirtualCard, updateOpenData: Boolean = true) {
        App.removeCachedCard(card.vid)

        // make fingerprint
        try {
            // The fingerprint is SHA-256 over the image records joined as hex and decoded back to
            // bytes. A card without an image stores "". getCardFingerprint reads this value back.
            if (card.file5F01 != null) {
                val file5F01Hex = card.file5F01.records.joinToString("") { it.bytesToHexForSave() }
                val file5F01Hash = MessageDigest.getInstance("SHA-256", "SC").let {
                    it.update(file5F01Hex.hexToByteArray())
                    it.digest()
                }
                val fingerprint = file5F01Hash.bytesToHexForSave()
                saveCardFingerprint(card.vid, fingerprint)
            } else {
                saveCardFingerprint(card.vid, "")
            }

        } catch (ex: Exception) {

        }

        logger.log("SAVE_CARD_NUMBER", "VID = ${card.vid}")
        logger.log("HCE_EMULATOR", "SAVE CARD")
        logger.log("HCE_EMULATOR", "SAVE CARD CREATE PREFIX")


        val vidMd = MessageDigest.getInstance("SHA-256", "SC")
        vidMd.update(card.vid.utf8ToByteArray())
        val vidDigest = vidMd.digest().bytesToHexForSave()

        val store = "$vidDigest-CARD"

        logger.log("HCE_EMULATOR", "SAVE CARD INIT KEYSTORE")
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        // A 128-bit AES key for CBC with PKCS7 padding. Randomized encryption is disabled so the
        // fixed IV below can be passed in encrypt mode.
        val builder = KeyGenParameterSpec.Builder(
            store,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setRandomizedEncryptionRequired(false)
            .setKeySize(128)

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        logger.log("HCE_EMULATOR", "SAVE CARD KEY GENERATOR INIT")
        keyGenerator.init(builder.build())

        logger.log("HCE_EMULATOR", "SAVE CARD KEY GENERATE")
        keyGenerator.generateKey()

        val gson = Gson()

        logger.log("HCE_EMULATOR", "SAVE CARD CIPHER INIT")
        val decCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val iv = ("00000000000000000000000000000000").hexToByteArray()
        val secretKeyEntry = keyStore.getEntry(store, null) as KeyStore.SecretKeyEntry
        decCipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.secretKey, IvParameterSpec(iv))


        logger.log("HCE_EMULATOR", "SAVE CARD CIPHER FINAL")

        // Number and visual info are set to null, so they live only in open data. The blob and the
        // cached card never carry them.
        val newCard = VirtualCard(
            card.vid,
            null,
            null,
            card.expDate,
            card.file3F00,
            card.file5F01,
            card.file5F02,
            card.file5F03,
            card.token,
            card.type)

        // With updateOpenData, open data is replaced from the card. Otherwise the stored number
        // and visual info are kept and open data is rewritten only when expiry or type differ from
        // what is stored.
        if (updateOpenData) {
            val newCardOpenData = VirtualCardOpenData(card.number, card.visualInfo, card.expDate, card.type)
            saveCardOpenData(card.vid, newCardOpenData)
        } else {
            val currentCardOpenData = getCardOpenData(card.vid)
            if (currentCardOpenData?.expDate != card.expDate || currentCardOpenData?.type != card.type) {
                val newCardOpenData = VirtualCardOpenData(currentCardOpenData?.number, currentCardOpenData?.visualInfo, card.expDate, card.type)
                saveCardOpenData(card.vid, newCardOpenData)
            }
        }

        val cardJson = gson.toJson(newCard)

        val cardArray = cardJson.utf8ToByteArray()

        val blockSize = decCipher.getOutputSize(cardArray.size)

        // If doFinal throws, or its output is more than 128 bytes off the predicted size, the
        // cipher is re-initialised with the same key and IV and the data is encrypted again
        // through streamEncDec.
        val hexData = try {
            decCipher.doFinal(cardArray).let { hexData ->
                if (abs(hexData.size - blockSize) > 128) {
                    val secretKey = keyStore.getEntry(store, null) as KeyStore.SecretKeyEntry
                    decCipher.init(Cipher.ENCRYPT_MODE, secretKey.secretKey, IvParameterSpec(iv))
                    streamEncDec(cardArray, decCipher)
                } else {
                    hexData
                }
            }
        } catch (ex: Exception) {
            val secretKey = keyStore.getEntry(store, null) as KeyStore.SecretKeyEntry
            decCipher.init(Cipher.ENCRYPT_MODE, secretKey.secretKey, IvParameterSpec(iv))
            streamEncDec(cardArray, decCipher)
        }

        logger.log("HCE_EMULATOR", "SAVE CARD SAVE PREF")

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        // Stored under the same hashed-vid key that loadCard and cardDataPresent read.
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-data-$vidDigest", hexData.encodeData()).commit()

        App.cacheCard(card.vid, newCard)
    }

    /**
     * Warms App's cache by decrypting every user card. getUserCardsList may remove "activate_" and
     * "new" entries as a side effect.
     */
    override fun cardsPreload() {
        getUserCardsList().forEach { vid ->
            try {
                loadCard(vid)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Reports only whether an encrypted blob is stored, not whether it can be decrypted.
     * getDataForStatus and updateCardPDataAvailable rely on it as their gate.
     */
    override fun cardDataPresent(vid: String): Boolean {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val fingerPrintKey = vidDigest.digest().bytesToHexForSave()

        val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val dataKey = "virtual-card-data-$fingerPrintKey"

        val isDataFound = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).contains(dataKey)
        logger.log("HCE_CARD_WORKER", "cardDataPresent ${isDataFound}")
        return isDataFound
    }

    override fun getCard(vid: String) = loadCard(vid)

    /**
     * Clearing the timestamp makes checkSelectedCardValueValid return false until getSelectedCard
     * runs again.
     */
    override fun selectCard(vid: String) {
        try {
            val selectPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(selectPrefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-selected", vid).commit()
        } catch (ex: Exception) {
        }
        getSelectedCardLastTime = null
    }

    /**
     * Example: getSelectedCard at 10000 ms makes a check at 11200 ms (1200 apart) true and one at
     * 11600 ms (1600 apart) false. The absolute value makes a clock that moved backwards count by
     * distance as well.
     */
    override fun checkSelectedCardValueValid(): Boolean = try {
        (getSelectedCardLastTime != null && System.currentTimeMillis().minus(
            getSelectedCardLastTime!!
        ).absoluteValue <= 1500)
    } catch (ex: Exception) {
        false
    }

    override fun getSelectedCard(): VirtualCard? {
        try {
            logger.log("HCE_EMULATOR", "GET SELECTED CARD")
            val selectPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val selectedVid = App.getInstance().getSharedPreferences(selectPrefsKey, Context.MODE_PRIVATE).getString("virtual-card-selected", "")
            logger.log("HCE_EMULATOR", "GET SELECTED CARD VID = $selectedVid")
            if (selectedVid != null && selectedVid.isNotEmpty()) {
                // The timestamp is set before loading, so it is recorded even when the card then
                // fails to decrypt and null is returned.
                getSelectedCardLastTime = System.currentTimeMillis()
                return getCard(selectedVid)
            }
        } catch (ex: Exception) {
        }

        return null
    }

    @Synchronized
    override fun incrementInitError(vid: String): Int {
        try {
            return if (getUserCardsList().contains(vid)) {

                val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
                vidDigest.update(vid.utf8ToByteArray())
                val vidDigestHash = vidDigest.digest()
                val vidDigestHex = vidDigestHash.bytesToHexForSave()

                var currentError = 0
                var lastErrorTime = 0L
                val errorsPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                currentError = App.getInstance().getSharedPreferences(errorsPrefsKey, Context.MODE_PRIVATE).getInt("virtual-init-errors-$vidDigestHex", 0)
                val errorsTimePrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                lastErrorTime = App.getInstance().getSharedPreferences(errorsTimePrefsKey, Context.MODE_PRIVATE).getLong("virtual-init-errors-time-$vidDigestHex", 0L)

                val currentTime = System.currentTimeMillis()

                // lastErrorTime defaults to 0, so the first error of a card is counted.
                if (currentTime - lastErrorTime >= TimeUnit.MINUTES.toMillis(30)) {
                    currentError++
                    val errorsPrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(errorsPrefsKey2, Context.MODE_PRIVATE).edit().putInt("virtual-init-errors-$vidDigestHex", currentError).commit()
                    val errorsTimePrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(errorsTimePrefsKey2, Context.MODE_PRIVATE).edit().putLong("virtual-init-errors-time-$vidDigestHex", currentTime).commit()
                    App.lockCard(vid)
                    return currentError
                }

                currentError
            } else {
                0
            }
        } catch (ex: Exception) {
            return 0
        }
    }

    @Synchronized
    override fun incrementDecError(vid: String): Int {
        try {
            return if (getUserCardsList().contains(vid)) {

                val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
                vidDigest.update(vid.utf8ToByteArray())
                val vidDigestHash = vidDigest.digest()
                val vidDigestHex = vidDigestHash.bytesToHexForSave()
                var currentError = 0
                var lastErrorTime = 0L
                val errorsPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                currentError = App.getInstance().getSharedPreferences(errorsPrefsKey, Context.MODE_PRIVATE).getInt("virtual-dec-errors-$vidDigestHex", 0)
                val errorsTimePrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                lastErrorTime = App.getInstance().getSharedPreferences(errorsTimePrefsKey, Context.MODE_PRIVATE).getLong("virtual-dec-errors-time-$vidDigestHex", 0L)

                if (App.isCardLocked(vid)) {
                    return currentError
                }

                val currentTime = System.currentTimeMillis()

                if (currentTime - lastErrorTime >= TimeUnit.MINUTES.toMillis(30)) {
                    currentError++
                    val errorsPrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(errorsPrefsKey2, Context.MODE_PRIVATE).edit().putInt("virtual-dec-errors-$vidDigestHex", currentError).commit()
                    val errorsTimePrefsKey2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                    App.getInstance().getSharedPreferences(errorsTimePrefsKey2, Context.MODE_PRIVATE).edit().putLong("virtual-dec-errors-time-$vidDigestHex", currentTime).commit()
                    App.lockCard(vid)
                    return currentError
                }

                return currentError
            } else {
                0
            }
        } catch (ex: Exception) {
            return 0
        }
    }

    @Synchronized
    override fun moveCardToUserSet(vid: String) {
        addCardToUserSet(vid)
    }

    /**
     * Reads the user set and removes every "activate_"-prefixed id and the "new" id through
     * removeCard before returning the list. A plain read can therefore delete cards, rewrite
     * preferences and trigger App.onCardListUpdated. Any exception returns an empty list.
     */
    override fun getUserCardsList(): List<String> {
        try {
            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val cardSetString = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString("virtual-card-user-set", null)

            val set = cardSetString?.split("|")?: setOf<String>()
            var list = set.toMutableList()

            // cards still waiting for activation are dropped
            while (list.firstOrNull { item -> item.startsWith("activate_") } != null) {
                // Each found id is removed through removeCard and then filtered out of the local
                // copy, so the next pass looks for a different pending id.
                try {
                    val newCard = list.first { item -> item.startsWith("activate_") }
                    removeCard(newCard)
                    list = list.filter { item -> item != newCard }.toMutableList()
                } catch (ex: Exception) {
                }
            }

            if (list.contains("new")) {
                removeCard("new")
                return list.filter { item -> item != "new" }
            }
            return list
        } catch (ex: Exception) {
            return listOf()
        }
    }

    override fun refreshUserCardList() {
    }

    /**
     * No try block here, so preference errors reach the caller. Only "new" is cleaned up;
     * "activate_" ids are returned as they are.
     */
    override fun getGlobalCardsList(): List<String> {
        val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val cardSetString = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString("virtual-card-set", null)

        val set = cardSetString?.split("|")?: setOf<String>()

        val list = set.toMutableList()

        if (list.contains("new")) {
            removeCard("new")
            return list.filter { item -> item != "new" }
        }
        return list
    }

    /**
     * Keeps a JSON map from the SHA-256 hex of vid to a card number under
     * "virtual-card-restore-set". A missing or unparsable map starts empty, and saving the same
     * vid again replaces its number.
     */
    override fun saveRestoreCardInfo(vid: String, number: String) {
        logger.log("RESTORE NUMBER", "SAVE VID=$vid NUMBER=$number")
        try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidHash = vidDigestHash.bytesToHexForSave()

            val restoreCardSetKey = "virtual-card-restore-set"

            var mapData: HashMap<String, String>

            try {
                val gson = Gson()
                val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                val mapJson = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(restoreCardSetKey, "")

                mapData = gson.fromJson<HashMap<String, String>>(mapJson, object : TypeToken<HashMap<String, String>>() {}.type) ?: hashMapOf()
            } catch (ex: Exception) {
                mapData = hashMapOf<String, String>()
            }

            mapData.put(vidHash, number)

            val key2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(key2, Context.MODE_PRIVATE).edit().putString(restoreCardSetKey, Gson().toJson(mapData).toString()).commit()
        } catch (ex: Exception) {
            logger.log("RESTORE NUMBER", "SAVE ERROR")
        }
    }

    /**
     * When no map is stored, Gson returns null, the "!!" below throws, and the catch logs REMOVE
     * ERROR without writing anything.
     */
    override fun removeRestoreCardInfo(vid: String) {
        logger.log("RESTORE NUMBER", "REMOVE VID=$vid")
        try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidHash = vidDigestHash.bytesToHexForSave()

            val restoreCardSetKey = "virtual-card-restore-set"

            var mapData: HashMap<String, String>?

            try {
                val gson = Gson()
                val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
                val mapJson = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(restoreCardSetKey, "")
                mapData = gson.fromJson(mapJson, object : TypeToken<HashMap<String, String>>() {}.type)
            } catch (ex: Exception) {
                mapData = hashMapOf<String, String>()
            }

            mapData!!.remove(vidHash)

            val key2 = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            App.getInstance().getSharedPreferences(key2, Context.MODE_PRIVATE).edit().putString(restoreCardSetKey, Gson().toJson(mapData).toString()).commit()
        } catch (ex: Exception) {
            logger.log("RESTORE NUMBER", "REMOVE ERROR")
        }
    }

    /**
     * Returns the number saved for vid, or null when the map or the entry is missing or
     * unreadable.
     */
    override fun getRestoreCardInfo(vid: String): String? {
        logger.log("RESTORE NUMBER", "GET VID=$vid")
        return try {
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidHash = vidDigestHash.bytesToHexForSave()

            val restoreCardSetKey = "virtual-card-restore-set"

            val gson = Gson()
            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val mapJson = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(restoreCardSetKey, "")

            val mapData: HashMap<String, String> = gson.fromJson(mapJson, object : TypeToken<HashMap<String, String>>() {}.type)
            mapData[vidHash]
        } catch (ex: Exception) {
            logger.log("RESTORE NUMBER", "GET ERROR")
            null
        }
    }

    /**
     * Returns the map key, which is the hashed vid and not the vid itself. When several entries
     * hold the same number, the first in HashMap iteration order wins.
     */
    override fun getRestoreCardVidByNumber(number: String): String? {
        try {
            val restoreCardSetKey = "virtual-card-restore-set"
            val gson = Gson()
            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val mapJson = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(restoreCardSetKey, "")
            val mapData: HashMap<String, String> = gson.fromJson(mapJson, object : TypeToken<HashMap<String, String>>() {}.type)
            return mapData.mapNotNull { hashMapEntry ->
                if (hashMapEntry.value == number) {
                    hashMapEntry.key to hashMapEntry.value
                } else {
                    null
                }
            }.toMap().keys.firstOrNull()
        } catch (ex: Exception) {
            logger.log("RESTORE NUMBER", "GET ERROR")
        }

        return null
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * Builds and encrypts the status request. It contains the lowercase SHA-256 hex of the MF, a
     * lowercase nonce, the image records concatenated and encoded, the encoded IDF and VRF, and
     * the token, encrypted with the -COMMUNICATE key and communicate IV. It returns null when no
     * blob is stored. If a stored blob fails to decrypt, loadCard gives null and the "!!" throws
     * NullPointerException to the caller.
     */
    override fun getDataForStatus(vid: String): String? {
        return if (cardDataPresent(vid)) {
            val cardData = loadCard(vid)!!
            logger.log("MF DATA", cardData.file3F00.data.bytesToHexForSave())
            logger.log("IMAGE DATA",
                cardData.file5F01?.records?.joinToString(" | ") { item ->
                    item.bytesToHexForSave()
                }.toString()
            )
            logger.log("IDF DATA",
                cardData.file5F02?.data?.bytesToHexForSave().toString()
            )
            logger.log("VRF DATA",
                cardData.file5F03?.data?.bytesToHexForSave().toString()
            )

            val mfHash = MessageDigest.getInstance("SHA-256", "SC").digest(cardData.file3F00.data).bytesToHexForSave().lowercase()
            val imageData = cardData.file5F01?.records?.joinToString("") { item -> item.bytesToHexForSave() }?.hexToByteArray()?.encodeData()
            val idfData = cardData.file5F02?.data?.encodeData()
            val vrfData = cardData.file5F03?.data?.encodeData()
            val nonce = getNonce().lowercase()

            val cardStatusRequestData = CardStatusRequestData(mfHash, nonce, imageData, idfData, vrfData, cardData.token)

            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHex = vidDigestHash.bytesToHexForSave()

            val gson = Gson()
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val label = "virtual-card-communicate-iv-$vidDigestHex"

            val hashKey = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(label, "") ?: ""

            val iv = hashKey.decodeData()
            val cipherKey = keyStore.getKey("$vidDigestHex-COMMUNICATE", null)

            cipher.init(Cipher.ENCRYPT_MODE, cipherKey as SecretKey, IvParameterSpec(iv))

            val bytes = gson.toJson(cardStatusRequestData).toString().utf8ToByteArray()

            val encFullData = cipher.doFinal(bytes)

            encFullData.encodeData()
        } else {
            null
        }
    }

    /**
     * Stores a description under the encoded SHA-256 of number followed by sector as decimal text.
     * Example: number "123" and sector 4 hash "1234". If FeatureFlags.cardSectors() has no
     * matching sector, first throws and nothing is saved.
     */
    override fun saveCardStateDescription(number: String, sector: Int, description: String) {
        try {
            val gson = Gson()
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update((number + sector).utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidHash = vidDigestHash.encodeData()

            val cardState = FeatureFlags.cardSectors().first { cardSector -> cardSector.sector == sector }.name

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val label = "virtual-card-state-$vidHash"

            App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(label, gson.toJson(CardStateDescription(cardState, description))).commit()
        } catch (ex: Exception) {

        }
    }

    /**
     * getCardLastStatus returns -1 when no status was stored. updateCardPDataAvailable treats only
     * 200 as usable.
     */
    override fun updateCardLastStatus(vid: String, status: Int) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val vidDigestHex = vidDigestHash.bytesToHexForSave()

        val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val label = "virtual-card-status-$vidDigestHex"

        App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(label, status).commit()
    }

    override fun getCardLastStatus(vid: String): Int {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val vidDigestHex = vidDigestHash.bytesToHexForSave()

        val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val label = "virtual-card-status-$vidDigestHex"

        return App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getInt(label, -1)
    }

    /**
     * Removes the card from the updated list first, so a refreshed status clears the re-sync mark
     * set by loadCard. The time is stored in epoch milliseconds.
     */
    override fun updateCardLastStatusTime(vid: String) {
        try {
            removeFromUpdatedCardList(vid)
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHex = vidDigestHash.bytesToHexForSave()

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val label = "virtual-card-status-time-$vidDigestHex"

            val time = System.currentTimeMillis()

            App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putLong(label, time).commit()
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns 0 when no status time was ever stored.
     */
    override fun getCardLastStatusTime(vid: String): Long {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val vidDigestHex = vidDigestHash.bytesToHexForSave()

        val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        val label = "virtual-card-status-time-$vidDigestHex"

        return App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getLong(label, 0)
    }

    /**
     * Uses the same number-plus-sector digest as saveCardStateDescription. A missing entry yields
     * null.
     */
    override fun getCardStateDescription(number: String, sector: Int): CardStateDescription? {
        return try {
            val gson = Gson()
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update((number + sector).utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidHash = vidDigestHash.encodeData()

            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val label = "virtual-card-state-$vidHash"

            gson.fromJson(App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(label, ""), CardStateDescription::class.java)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Unlike most writers, this one has no try block, so its exceptions go to saveCard, which
     * swallows them.
     */
    private fun saveCardFingerprint(vid: String, fingerprint: String) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val key1 = vidDigestHash.bytesToHexForSave()

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putString("virtual-card-fingerprint-$key1", fingerprint).commit()
    }

    /**
     * "" means no fingerprint was stored, or the card had no image at its last save.
     */
    override fun getCardFingerprint(vid: String): String? = try {

        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHash = vidDigest.digest()
        val key1 = vidDigestHash.bytesToHexForSave()

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getString("virtual-card-fingerprint-$key1", "")
    } catch (ex: Exception) {
        null
    }

    override fun updateFields(fields: List<PCardInfoField>) {
        PCardInfoHelper.updateFields(fields)
    }

    /**
     * Re-encrypts personal data. null info removes it and returns an empty list. Otherwise info is
     * decrypted with the -COMMUNICATE key, any photo is taken out, encrypted separately and stored
     * under "personal-card-photo-", and the remaining perso and field data are encrypted again and
     * saved with updated through PCardInfoHelper. The method returns the remaining field names,
     * for example ["name"] for fields {"name", "photo"}. Any error returns an empty list.
     */
    @Synchronized
    override fun updateCardPData(vid: String, info: String?, updated: String?): List<String> {
        if (info == null) {
            PCardInfoHelper.removePCardInfo(vid)
            return listOf()
        }
        try {
            logger.log("PCardInfo", "$vid load 1")
            val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
            vidDigest.update(vid.utf8ToByteArray())
            val vidDigestHash = vidDigest.digest()
            val vidDigestHex = vidDigestHash.bytesToHexForSave()

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val decCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val key = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val ivLabel = "virtual-card-communicate-iv-$vidDigestHex"
            val ivString = App.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getString(ivLabel, "")
            val iv = (ivString ?: "").decodeData()
            decCipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))

            // Separate cipher instances for decryption, info encryption and photo encryption, each
            // initialised with the same key and IV, keep one operation's finished state from
            // affecting another.
            val encCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            encCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))

            val photoCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            photoCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))

            logger.log("PCardInfo", "$vid load 2")
            val infoData = info.decodeData()
            val json = try {
                logger.log("PCardInfo", "$vid load 2.1")
                val blockSize = decCipher.getOutputSize(infoData.size)
                val decData = decCipher.doFinal(infoData)
                // The same size check as decCard. A result more than 128 bytes off the predicted
                // size, or any failure, falls back to a freshly initialised streaming decryption.
                if (abs(decData.size - blockSize) > 128) {
                    throw Exception()
                }
                JSONObject(decData.utf8String())
            } catch (ex: Exception) {
                logger.log("PCardInfo", "$vid load 2.2")
                decCipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                JSONObject(streamEncDec(infoData, decCipher).utf8String())
            }
            logger.log("PCardInfo", "$vid load 3")
            logger.log("PCardInfo", "$vid load 4")

            var expDate: String? = null
            var extra: String? = null
            if (json.has("perso")) {
                logger.log("PCardInfo", "$vid load 5")
                val perso = json.getJSONObject("perso")
                expDate = try {
                    perso.getString("expdate")
                } catch (ex: Exception) {
                    null
                }
                logger.log("PCardInfo", "$vid load 6")
                extra = try {
                    perso.getString("extra")
                } catch (ex: Exception) {
                    null
                }
                logger.log("PCardInfo", "$vid load 7")
            }
            logger.log("PCardInfo", "$vid load 8")
            logger.log("PCardInfo", "$vid load 9")
            logger.log("PCardInfo", "$vid load 10")

            var fields: JSONObject? = null
            if (json.has("field")) {
                fields = json.getJSONObject("field")
                if (fields.has("photo")) {
                    val photo = try {
                        fields.getString("photo")
                    } catch (ex: Exception) {
                        ""
                    }
                    // A present but empty photo deletes the stored photo. In both branches the
                    // photo is then removed from fields, so it is never stored inside the
                    // re-encrypted info.
                    if (photo != null && photo.isNotEmpty()) {
                        val photoData = photo.decodeData()
                        val blockSize = photoCipher.getOutputSize(photoData.size)
                        var encPhoto = try {
                            photoCipher.doFinal(photoData)
                        } catch (ex: Exception) {
                            photoCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                            streamEncDec(photoData, photoCipher)
                        }
                        // An empty result or one far off the predicted size is encrypted again
                        // with a brand-new cipher through streaming.
                        if (abs(encPhoto.size - blockSize) > 128 || encPhoto.isEmpty()) {
                            val retryCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                            retryCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                            encPhoto = streamEncDec(photoData, retryCipher)
                        }
                        updatePCardPhoto(vid, encPhoto.encodeData())
                    } else {
                        removePCardPhoto(vid)
                    }
                    fields.remove("photo")
                }
            }
            logger.log("PCardInfo", "$vid load 11")
            logger.log("PCardInfo", "$vid update 1")

            val result = JSONObject()
            // perso is written only when expdate or extra is non-empty, and only with the
            // non-empty values. Example: expdate "" and extra "x" give {"perso":{"extra":"x"}}.
            if (expDate != null && expDate.isNotEmpty() || extra != null && extra.isNotEmpty()) {
                logger.log("PCardInfo", "$vid update 2")
                val perso = JSONObject()
                if (expDate != null && expDate.isNotEmpty()) {
                    logger.log("PCardInfo", "$vid update 3")
                    perso.put("expdate", expDate)
                }
                logger.log("PCardInfo", "$vid update 4")
                if (extra != null && extra.isNotEmpty()) {
                    logger.log("PCardInfo", "$vid update 5")
                    perso.put("extra", extra)
                }
                logger.log("PCardInfo", "$vid update 6")
                result.put("perso", perso)
            }
            logger.log("PCardInfo", "$vid update 7")
            if (fields != null) {
                logger.log("PCardInfo", "$vid update 8")
                result.put("field", fields)
            }
            logger.log("PCardInfo", "$vid update 9")

            val resultData = result.toString().utf8ToByteArray()
            val blockSize = encCipher.getOutputSize(resultData.size)
            var encData = try {
                encCipher.doFinal(resultData)
            } catch (ex: Exception) {
                encCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                streamEncDec(resultData, encCipher)
            }
            if (abs(encData.size - blockSize) > 128 || encData.isEmpty()) {
                val retryCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                retryCipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("$vidDigestHex-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                encData = streamEncDec(resultData, retryCipher)
            }
            val encInfo = encData.encodeData()
            logger.log("PCardInfo", "$vid update 10")
            PCardInfoHelper.savePCardInfo(vid, PCardInfo(encInfo, updated))
            logger.log("PCardInfo", "$vid update 11")

            return fields?.keys()?.asSequence()?.toList() ?: listOf()
        } catch (ex: Exception) {
            logger.log("PCardInfo", "$vid update error\n $ex \n${ex.message} \n${ex.stackTrace}")
            ex.stackTrace.forEach { element ->
                logger.log("PCardInfo", "${element.fileName}/${element.className}/${element.methodName}/${element.lineNumber}")
            }
            return listOf()
        }
    }

    /**
     * True only when the last stored status is 200 and an encrypted card blob exists.
     */
    override fun updateCardPDataAvailable(vid: String): Boolean = getCardLastStatus(vid) == 200 && cardDataPresent(vid)

    override fun removeCardPData(vid: String) {
        PCardInfoHelper.removePCardInfo(vid)
    }

    private fun removePCardPhoto(vid: String) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHex = vidDigest.digest().bytesToHexForSave()

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().remove("personal-card-photo-$vidDigestHex").commit()
    }

    private fun updatePCardPhoto(vid: String, photo: String) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHex = vidDigest.digest().bytesToHexForSave()

        val prefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
        App.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putString("personal-card-photo-$vidDigestHex", photo).commit()
    }

    /**
     * Replaces the current user's stored rows for the incoming profile ids with merged values. An
     * empty or null name falls back to the stored name, then "". A null price falls back to the
     * stored price, then -1; for example, a null issuePrice with no stored row gives -1. Rows are
     * deleted repeatedly until none remain, then one row per id (the first occurrence) is inserted
     * and the colour chains are merged through updateProfileColorsIdsList.
     */
    override suspend fun updateCardProfilesInfo(info: List<CardProfile>) {
        logger.log("CARDPROFILES", "updateCardProfilesInfo")
        logger.log("CARDPROFILES", "profile for update $info")
        val profiles = cardProfileDao.getProfiles(info.map { item -> item.id }, currentUser(), Region.id)
        logger.log("CARDPROFILES", "present profile for update $profiles")

        val profilesTemp = info.map { item ->
            val oldItem = profiles.firstOrNull { item2 -> item2.id == item.id }
            CardProfile(
                item.id,
                if (item.name != null && item.name.isNotEmpty()) item.name else oldItem?.name ?: "",
                item.period,
                item.issuePrice ?: oldItem?.issuePrice ?: -1,
                item.extendPrice ?: oldItem?.extendPrice ?: -1,
                item.color
            )
        }

        logger.log("CARDPROFILES", "new profile for update $profilesTemp")

        profiles.map { item -> item.id }.forEach { profileId ->
            while (cardProfileDao.getProfile(profileId, currentUser(), Region.id).isNotEmpty()) {
                cardProfileDao.removeProfile(profileId, currentUser(), Region.id)
            }
        }


        logger.log("CARDPROFILES", "present profile for update after remove ${getCardProfiles()}")
        val profilesTempDistinct = profilesTemp.distinctBy { item -> item.id }
        val newProfiles = profilesTempDistinct.map { item -> CardProfileItemDB(
            item.id,
            item.name ?: "",
            item.period,
            item.issuePrice ?: -1,
            item.extendPrice ?: -1,
            item.color?.id ?: -1,
            currentUser(),
            Region.id
        ) }

        cardProfileDao.insertProfiles(newProfiles)

        val colorsChain = profilesTemp.filter { profile -> profile.color != null}
            .map { profile -> CardProfileColorChain(profile.id, profile.color!!.id) }

        updateProfileColorsIdsList(colorsChain)

        logger.log("CARDPROFILES", "present profile for update after insert ${getCardProfiles()}")
    }

    /**
     * Each colour is stored as JSON under "card-color-<id>", and a later save with the same id
     * replaces it.
     */
    override fun updateCardColorsInfo(info: List<CardColor>) {
        try {
            info.forEach { item ->
                saveCardColor(item)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Collects the colour ids whose locally stored updated value differs from the profile's,
     * including colours never stored locally, since a null local colour never equals a profile
     * value. Example: profile colour 7 updated "b" with local "a" gives [7]. forceUpdate limits
     * the check to profiles of cards present in the user set.
     */
    override suspend fun getCardColorsUpdateRequireIds(forceUpdate: Boolean): List<Int> {
        logger.log("CARDPROFILES", "getCardColorsUpdateRequireIds")
        val ids = mutableListOf<Int>()

        val profiles = if (!forceUpdate) {
            getCardProfiles()
        } else {
            getPresentCardProfiles()
        }
        logger.log("CARDPROFILES", "profiles $profiles")

        profiles.forEach { profile ->
            val color = profile.color

            if (color != null) {
                val localColor = getCardColor(color.id)
                if (localColor?.updated != color.updated) {
                    ids.add(color.id)
                }
            }
        }

        logger.log("CARDPROFILES", "res $ids")
        return ids
    }

    override fun getCardColor(id: Int): CardColor? = loadCardColor(id)

    /**
     * Resolves a card's colour in three steps: open data type, then the colour id from the chain
     * list, then the stored colour. Missing open data makes the "!!" throw, which yields null.
     */
    @Synchronized
    override fun getCardColor(vid: String): CardColor? = try {
        val cardProfileInfo = getCardOpenData(vid)!!
        val colorId = getColorId(cardProfileInfo.type)
        if (colorId != null) {
            getCardColor(colorId)
        } else {
            null
        }
    } catch (ex: Exception) {
        null
    }

    override fun getCardColors(ids: List<Int>) = ids.mapNotNull { id ->
        getCardColor(id)
    }

    /**
     * Falls back to 0 when open data is missing, while getCardProfileId returns null in that case.
     */
    override fun getCardProfileInfo(vid: String) = getCardOpenData(vid)?.type?:0

    override fun getCardProfileId(vid: String): Int? = getCardOpenData(vid)?.type

    override fun getCardVisualInfo(vid: String) = getCardOpenData(vid)?.visualInfo ?: VirtualCardVisualInfo("", 0)

    /**
     * Null, empty and three literal values mean no limit. Any other value is parsed with
     * expDatePattern(). More than 7 days left is AVAILABLE, less is LIMITED. Unparsable text keeps
     * time at -1 and so counts as EXPIRED. Example: an expiry 3 days away gives LIMITED and 10
     * days away gives AVAILABLE; an unexpected exception gives NO_LIMIT.
     */
    override fun cardExpDateValid(expDate: String?): VirtualCardExpDateStatus = try {
        if (expDate != null && expDate.isNotEmpty()) {
            when (expDate) {
                "00000000000000", "19700101000000", "0" -> {
                    VirtualCardExpDateStatus.NO_LIMIT
                }
                else -> {
                    val sdf = SimpleDateFormat(expDatePattern())
                    var time = -1L
                    try {
                        time = sdf.parse(expDate).time
                    } catch (ex: ParseException) {
                    }

                    val currentTime = System.currentTimeMillis()

                    if (currentTime >= time) {
                        VirtualCardExpDateStatus.EXPIRED
                    } else {
                        if (time - currentTime > TimeUnit.DAYS.toMillis(7)) {
                            VirtualCardExpDateStatus.AVAILABLE
                        } else {
                            VirtualCardExpDateStatus.LIMITED
                        }
                    }
                }
            }
        } else {
            VirtualCardExpDateStatus.NO_LIMIT
        }
    } catch (ex: Exception) {
        VirtualCardExpDateStatus.NO_LIMIT
    }

    override suspend fun getCardProfile(profileId: Int): CardProfile? = try {
        getCardProfiles(listOf(profileId)).firstOrNull()
    } catch (ex: Exception) {
        logger.log("CWIDGET", "getCardProfile error: ${ex.message}")
        null
    }

    /**
     * Without forceUpdate the ids come from the current user's rows; with it, from all users' rows
     * in the region, de-duplicated. Profile ids of cards present in the user set are then appended
     * if missing. Example: DB [1,2] and present [2,5] give [1,2,5].
     */
    override suspend fun getCardProfilesIds(forceUpdate: Boolean): List<Int> {
        val idsFromDb = if (!forceUpdate) {
            cardProfileDao.getProfiles(currentUser(), Region.id).map { item -> item.id }
        } else {
            cardProfileDao.getProfiles(Region.id).map { item -> item.id }.distinct()
        }

        val presentCardProfileIds = getPresentCardProfilesIds()

        val ids = idsFromDb.toMutableList()

        presentCardProfileIds.forEach { id ->
            if (!idsFromDb.contains(id)) {
                ids.add(id)
            }
        }

        return ids
    }

    /**
     * The distinct types from the open data of the user's cards. getCardOpenData may fall back to
     * decrypting a card that has no open data yet.
     */
    override suspend fun getPresentCardProfilesIds() = getUserCardsList().mapNotNull { vid ->
        try {
            getCardOpenData(vid)?.type
        } catch (ex: Exception) {
            null
        }
    }.distinct()

    override suspend fun getPresentCardProfiles() = getCardProfiles(getUserCardsList().mapNotNull { vid ->
        try {
            getCardOpenData(vid)?.type
        } catch (ex: Exception) {
            null
        }
    }.distinct())

    /**
     * The stored profiles come first, and profiles of present cards are appended only when their
     * id is not already in the list.
     */
    override suspend fun getCardProfiles(): List<CardProfile> {
        val presentProfiles = getPresentCardProfiles()
        val profiles = getCardProfiles(getCardProfilesIds(false))
        val result = profiles.toMutableList()
        presentProfiles.forEach { profile ->
            if (profiles.none { item -> item.id == profile.id }) {
                result.add(profile)
            }
        }
        return result
    }

    /**
     * Maps the current user's DB rows to CardProfile. A colour of -1 becomes null, a colour stored
     * locally carries its updated value, and an unknown colour id gets an empty updated value.
     */
    private suspend fun getCardProfiles(ids: List<Int>): List<CardProfile> {
        val idsDb = cardProfileDao.getProfiles(ids, currentUser(), Region.id)

        val profiles = idsDb.map { item -> CardProfile(
            item.id,
            item.name,
            item.period,
            item.issuePrice,
            item.extendPrice,
            try {
                if (item.color != -1) {
                    val color = getCardColor(item.color)
                    if (color != null) {
                        CardProfileColor(color.id, color.updated)
                    } else {
                        CardProfileColor(item.color, "")
                    }
                } else {
                    null
                }
            } catch (ex: Exception) {
                null
            }
        ) }.toMutableList()


        if (ids.size < profiles.size) {
            ids.filter { id -> !profiles.any { item -> item.id == id } }.forEach { profileId -> profiles.add(CardProfile(profileId, period = 0)) }
        }

        return profiles
    }

    /**
     * Loads the detail on the IO dispatcher, so the caller's coroutine is suspended during the
     * read.
     */
    override suspend fun getPCardInfoDetail(vid: String): PCardInfoDetail? = withContext(Dispatchers.IO) {
        loadPCardInfoDetail(vid)
    }

    /**
     * Open data is searched first, then decrypted cards. The default visual info ("", 0) is
     * returned when nothing matches. Both lookups use only the user set.
     */
    override fun findCardByNumber(number: String): VirtualCardVisualInfo {
        val cardOpenData = findCardOpenDataByNumber(number)
        return if (cardOpenData == null) {
            findCardDataByNumber(number)?.visualInfo ?: VirtualCardVisualInfo("", 0)
        } else {
            cardOpenData.visualInfo ?: VirtualCardVisualInfo("", 0)
        }
    }

    override fun findUserCardVidByNumber(number: String) = try {
        findCardVidByNumber(number, false)
    } catch (ex: Exception) {
        null
    }

    override fun findCardVidByNumber(number: String): String? = try {
        findCardVidByNumber(number, true)
    } catch (ex: Exception) {
        null
    }

    /**
     * Two passes over the same list: first by open-data number, then by the number in each loaded
     * card. The second pass may decrypt every card in the list.
     */
    private fun findCardVidByNumber(number: String, useGlobal: Boolean = false): String? {
        val cards = if (useGlobal) {
            getGlobalCardsList()
        } else {
            getUserCardsList()
        }
        return cards.map { vid ->
            vid to getCardOpenData(vid)
        }
            .firstOrNull { pair -> pair.second?.number == number }
            ?.first ?:
        cards
            .map { vid ->
                getCard(vid)
            }.firstOrNull { card ->
                card?.number == number
            }?.vid
    }

    /**
     * Full data requires a non-empty expiry, at least 3 image records, and non-empty IDF and VRF.
     * A missing file makes its "!!" throw, which yields false, as does a blob that does not
     * decrypt.
     */
    override fun cardFullDataPresent(vid: String): Boolean = try {
        if (cardDataPresent(vid)) {
            val cardData = loadCard(vid)!!
            if (cardData.expDate != null && cardData.expDate.isNotEmpty() && cardData.file5F01!!.records.size >= 3 && cardData.file5F02!!.data.isNotEmpty() && cardData.file5F03!!.data.isNotEmpty()) {
                true
            } else {
                false
            }
        } else {
            false
        }
    } catch (ex: Exception) {
        false
    }

    override fun cardFullDataPresent(card: VirtualCard): Boolean = try {
        if (card.expDate != null && card.expDate.isNotEmpty() && card.file5F01!!.records.size >= 3 && card.file5F02!!.data.isNotEmpty() && card.file5F03!!.data.isNotEmpty()) {
            true
        } else {
            false
        }
    } catch (ex: Exception) {
        false
    }

    override fun checkUnusedFields(fieldsLabels: List<String>) {
        PCardInfoHelper.checkUnusedFields(fieldsLabels)
    }

    override suspend fun getPCardPhoto(vid: String): String? = withContext(Dispatchers.IO) {
        loadPCardPhoto(vid)
    }

    override fun checkMissingFields(fieldsLabels: List<String>) = PCardInfoHelper.checkMissingFields(fieldsLabels)

    /**
     * Personal-data update info is consulted only when FeatureFlags.canUseCardMode1() is on;
     * otherwise the result is null.
     */
    override fun getPCardDataUpdated(vid: String) = if (FeatureFlags.canUseCardMode1()) {
        PCardInfoHelper.getPCardInfoUpdated(vid)
    } else {
        null
    }

    /**
     * Reads the JSON open data. When it is missing, it is rebuilt from the decrypted card's fields
     * and saved immediately, so later calls skip decryption. The method returns null when neither
     * source exists.
     */
    private fun getCardOpenData(vid: String): VirtualCardOpenData? {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        val vidDigestHashHex = vidDigest.digest().bytesToHexForSave()
        return App.getInstance().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id), Context.MODE_PRIVATE).getString("virtual-card-opendata-$vidDigestHashHex", "").let { openCardData ->
            if (openCardData != null && openCardData.isNotEmpty()) {
                Gson().fromJson(openCardData, VirtualCardOpenData::class.java)
            } else {
                loadCard(vid)?.let { card ->
                    VirtualCardOpenData(card.number, card.visualInfo, card.expDate, card.type).apply {
                        saveCardOpenData(vid, this)
                    }
                }
            }
        }
    }

    /**
     * Stores open data as JSON under the SHA-256 hex of vid. It is read back by getCardOpenData
     * and removed by removeCard.
     */
    private fun saveCardOpenData(vid: String, cardOpenData: VirtualCardOpenData) {
        val vidDigest = MessageDigest.getInstance("SHA-256", "SC")
        vidDigest.update(vid.utf8ToByteArray())
        vidDigest.digest().bytesToHexForSave().let { vidDigestHashHex ->
            Gson().toJson(cardOpenData).let { cardOpenDataJson ->
                App.getInstance().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id), Context.MODE_PRIVATE)
                    .edit()
                    .putString("virtual-card-opendata-$vidDigestHashHex", cardOpenDataJson)
                    .commit()
            }
        }
    }

    private fun saveCardColor(cardColor: CardColor) {
        try {
            Gson().toJson(cardColor).let { cardColorJson ->
                App.getInstance().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id), Context.MODE_PRIVATE)
                    .edit()
                    .putString("card-color-${cardColor.id}", cardColorJson)
                    .commit()
            }
        } catch (ex: Exception) {}
    }

    /**
     * Returns null for a missing entry or unparsable JSON. getCardProfiles uses null to fall back
     * to an empty updated value.
     */
    private fun loadCardColor(id: Int) = try {
        val cardColor = App.getInstance().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id), Context.MODE_PRIVATE)
            .getString("card-color-${id}", "")?.let { json ->
                if (json.isNotEmpty()) {
                    Gson().fromJson(json, CardColor::class.java)
                } else {
                    null
                }
            }
        cardColor
    } catch (ex: Exception) {
        null
    }

    override fun getCardNumber(vid: String): String = getCardOpenData(vid)?.number ?: ""

    override fun getCardExpdate(vid: String): String = getCardOpenData(vid)?.expDate ?: ""

    override fun getCardNumberInfo(vid: String): CardListItem {
        val cardOpenData = getCardOpenData(vid)
        return CardListItem(cardOpenData?.number ?: "", cardOpenData?.expDate)
    }

    /**
     * Does nothing when the card has no open data and none can be rebuilt from a stored card.
     */
    override fun updateCardNumber(vid: String, number: String) {
        val cardOpenData = getCardOpenData(vid)
        if (cardOpenData != null) {
            saveCardOpenData(vid, VirtualCardOpenData(number, cardOpenData.visualInfo, cardOpenData.expDate, cardOpenData.type))
        }
    }

    /**
     * Keeps number, expiry and type and replaces only the visual info. Like updateCardNumber, it
     * does nothing without open data.
     */
    override fun updateCardVisualInfo(vid: String, visualInfo: VirtualCardVisualInfo) {
        val cardOpenData = getCardOpenData(vid)
        if (cardOpenData != null) {
            saveCardOpenData(vid, VirtualCardOpenData(cardOpenData.number, visualInfo, cardOpenData.expDate, cardOpenData.type))
        }
    }

    /**
     * Reads the selected vid straight from preferences, without touching getSelectedCardLastTime,
     * and returns the extra field of its personal data. runBlocking blocks the calling thread
     * until the IO read finishes, and any failure gives null.
     */
    override fun getSelectedCardPersoExtra(): String? {
        var extra: String? = null
        try {
            val selectPrefsKey = SettingsKeys.getRegionalVCardGroupName(Region.code(), Region.id)
            val selectedVid = App.getInstance().getSharedPreferences(selectPrefsKey, Context.MODE_PRIVATE).getString("virtual-card-selected", "")
            if (selectedVid != null && selectedVid.isNotEmpty()) {
                var detail: PCardInfoDetail? = null
                runBlocking {
                    detail = getPCardInfoDetail(selectedVid)
                }
                extra = detail?.extra
            }
        } catch (ex: Exception) {
        }
        return extra
    }

    /**
     * Callers in this class pass only the number, so the user set is searched. Every card in it
     * may be decrypted until the first match.
     */
    private fun findCardDataByNumber(number: String, useGlobal: Boolean = false) = (if (useGlobal) {
        getGlobalCardsList()
    } else {
        getUserCardsList()
    })
        .map { vid ->
            getCard(vid)
        }.firstOrNull { card ->
            card?.number == number
        }

    /**
     * Same search over open data. getCardOpenData may decrypt and backfill cards that lack it.
     */
    private fun findCardOpenDataByNumber(number: String, useGlobal: Boolean = false) = (if (useGlobal) {
        getGlobalCardsList()
    } else {
        getUserCardsList()
    })
        .map { vid ->
            getCardOpenData(vid)
        }.firstOrNull { cardOpenData ->
            cardOpenData?.number == number
        }
}
