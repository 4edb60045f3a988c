/*
 * Moves stored settings and keys from older storage revisions to the current layout.
 * checkMigrateRequired resets state when the "default" flag is set or the "revision" preference
 * value is below 7, then reports whether that value is under 10. keyMigrationRequired and
 * pinMigrationRequired narrow that check, and both go through it. internalMigration runs the local
 * steps for each revision threshold in ascending order. onlineMigration rebuilds the key pair for
 * revisions below 9 by decrypting the old RSA key from "settings" and encrypting part of a new
 * exchange key pair with it; any failure in that path wipes settings and calls cancelMigration.
 */
package ru.cyvezo.transport.utils

import android.content.Context
import androidx.annotation.Keep
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.KeyExchange
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import org.spongycastle.crypto.digests.a_2
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.session.LoginMigration
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Holds the curve25519 exchange, which only onlineMigration8 uses, to create the replacement key
 * pair; all other state lives in shared preferences, SecureSettings and AppState.
 */
@Keep
class MigrationHelperImpl(
    private val curve25519: KeyExchange
) {

    /**
     * Recovers the old private key bytes from the "key" string in "settings". The AES key is
     * SHA-256 of a numeric device id string, and the IV is the first 16 bytes of SHA-256 of that
     * key. The first byte of the decrypted block selects how the rest is handled. An empty stored
     * string or an unknown first byte throws a bare Exception, which onlineMigration8 catches.
     */
    private fun getOldRSAPrivateKey(pin: String): ByteArray {
        val securityKey = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("key", "")!!

        if (securityKey.isNotEmpty()) {
            val devId =
                (AppUtils.getDeviceModel() + AppUtils.getDeviceBrand() + AppUtils.getDeviceSerial())
            // Masking with 0x7fffffff clears the sign bit, so the id is a non-negative decimal
            // string; for example, a hash of -5 becomes 2147483643.
            val udid =
                ((devId.hashCode()) and 0x7fffffff).toString()

            val md = MessageDigest.getInstance("SHA-256", "SC")
            md.update(udid.toByteArray())
            val key = md.digest()

            val iv = ByteArray(16)
            val md1 = MessageDigest.getInstance("SHA-256", "SC")
            md1.update(key)
            val newKey = md1.digest()
            System.arraycopy(newKey, 0, iv, 0, 16)

            val sdata = AppUtils.decryptBlock(Base64Util.fromBase64(securityKey), key, iv)

            // Strips the one-byte marker; an empty decrypted block would make this size -1, and
            // the allocation would throw.
            val tmp = ByteArray(sdata.size - 1)
            System.arraycopy(sdata, 1, tmp, 0, sdata.size - 1)
            when {
                // 0xAE marks a key that is additionally encrypted with the PIN
                sdata[0] == 0xAE.toByte() -> {
                    // The second layer repeats the device-id derivation with the PIN text in its
                    // place: key is SHA-256(pin), and IV is the first 16 bytes of SHA-256(key).
                    val md2 = MessageDigest.getInstance("SHA-256", "SC")
                    md2.update(pin.toByteArray())
                    val key2 = md2.digest()

                    val iv2 = ByteArray(16)
                    val md3 = MessageDigest.getInstance("SHA-256", "SC")
                    md3.update(key2)
                    val newKey2 = md3.digest()
                    System.arraycopy(newKey2, 0, iv2, 0, 16)
                    return AppUtils.decryptBlock(tmp, key2, iv2)
                }
                // For this marker the payload is returned without further decryption, so the pin
                // argument has no effect.
                sdata[0] == 0xEA.toByte() -> return tmp
                else -> throw Exception()
            }
        } else {
            throw Exception()
        }
    }

    /**
     * Local cleanup run when the revision is below 9. It drops obsolete keys, copies the
     * region-layer value into the current region group, turns on biometric protection when a PIN
     * is set, and deletes the app databases.
     */
    private fun internalMigration8() {
        // delete old deeplink
        AppUtils.removePref("settings", "deeplink-operation")
        AppUtils.removePref("settings", "nfc")

        val currentRegion = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
        AppUtils.saveRegionLayer(AppUtils.getIntPref(0, "settings", "region-layer"), currentRegion, "city")

        AppUtils.removePref("settings", "encPIN")
        if (SecureSettings.isPinSecure()) {
            SecureSettings.setBiometricSecure(true)
        }

        try {
            // Because the catch sits outside the loop, an exception on one database leaves the
            // remaining ones undeleted.
            for (db in AppHelper.getAppContext().databaseList()) {
                AppHelper.getAppContext().deleteDatabase(db)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Moves per-user keys from "settings" into the preferences file named for region group 0,
     * after setting the region group to 0 with a synchronous commit. Each helper swallows its own
     * errors, so clearAllSettings runs only if the first write or something outside the helpers
     * throws.
     */
    private fun internalMigration9() {
        try {
            AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("region-group", 0).commit()
            migrateSettingsToRegionalInt("id")
            migrateSettingsToRegionalString("email")
            migrateSettingsToRegionalString("prf-email-new")
            migrateSettingsToRegionalString("features")
            migrateSettingsToRegionalString("first_name")
            migrateSettingsToRegionalString("last_name")
            migrateSettingsToRegionalBoolean("prf-email-notification")
            migrateSettingsToRegionalBoolean("prf-email-news")
            migrateSettingsToRegionalBoolean("prf-push-notification")
            migrateSettingsToRegionalBoolean("prf-push-news")
            migrateSettingsToRegionalString("topic-notification")
            migrateSettingsToRegionalInt("city")
            migrateSettingsToRegionalString("paymethod")
            migrateSettingsToRegionalString("offer")

            migrateSettingsToRegionalString("documents")
            migrateSettingsToRegionalString("contacts-company")
        } catch (e: Exception) {
            SecureSettings.clearAllSettings(true)
        }
    }

    /**
     * Copies one boolean from "settings" into the group-0 file, then removes the original. An
     * absent key leaves both files unchanged, so a repeated call has no effect. If the stored
     * value has another type, getBoolean throws, the error is ignored, and the key stays in
     * "settings".
     */
    private fun migrateSettingsToRegionalBoolean(name: String) {
        try {
            //first check old setting
            if (AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).contains(name)) {
                //region and val
                val group = SettingsKeys.getRegionalSettingsGroupName(0)
                val value = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(name, true)

                // set to new
                AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit()
                //remove old
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove(name).commit()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Same copy-then-remove order as the boolean variant, for int values; if a failure falls
     * between the two commits, the key is left in both files rather than in neither.
     */
    private fun migrateSettingsToRegionalInt(name: String) {
        try {
            //first check old setting
            if (AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).contains(name)) {
                //region and val
                val group = SettingsKeys.getRegionalSettingsGroupName(0)
                val value = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt(name, 0)

                // set to new
                AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).edit().putInt(name, value).commit()
                //remove old
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove(name).commit()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * String variant; a value stored under another type makes getString throw, which is ignored
     * and leaves the key where it was.
     */
    private fun migrateSettingsToRegionalString(name: String) {
        try {
            //first check old setting
            if (AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).contains(name)) {
                //region and val
                val group = SettingsKeys.getRegionalSettingsGroupName(0)
                val value = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getString(name, "")

                // set to new
                AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).edit().putString(name, value).commit()
                //remove old
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove(name).commit()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Builds the server migration request. The old RSA key is recovered, with the PIN first
     * decrypted from AppState.migrationKey when PIN security is on. keys.first is RSA-encrypted
     * with that key and sent as LoginMigration(1, base64). keys.second is saved, AES-wrapped under
     * a PIN-derived key when PIN security is on. Any exception clears settings and the migration
     * key, calls cancelMigration and returns null.
     */
    private fun onlineMigration8(): LoginMigration? {
        try {
            val ss = SecureSettings.isPinSecure()

            val privateKey = when {
                ss -> {
                    val key = AppState.migrationKey

                    val pinkey = Base64Util.fromBase64(key ?: "")

                    // The AES key is SHA-256 of the magic key bytes, and the IV is the first 16
                    // bytes of SHA-256 of that same hash.
                    var md = MessageDigest.getInstance("SHA-256", "SC")
                    md.update(Base64Util.toBytes(AppHelper.getMagicKey()))
                    val derived = md.digest()

                    md = MessageDigest.getInstance("SHA-256", "SC")
                    md.update(Base64Util.toBytes(AppHelper.getMagicKey()))
                    val keyHash = md.digest()

                    val iv = ByteArray(16)

                    md = MessageDigest.getInstance("SHA-256", "SC")
                    md.update(keyHash)
                    val ivHash = md.digest()

                    System.arraycopy(ivHash, 0, iv, 0, 16)

                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(derived, "AES"), IvParameterSpec(iv))

                    // The decrypted bytes are the PIN text, read as UTF-8 and passed to
                    // getOldRSAPrivateKey.
                    val plainPin = cipher.doFinal(pinkey)

                    getOldRSAPrivateKey(ByteCodec.toUtf8String(plainPin))
                }
                else -> {
                    getOldRSAPrivateKey("")
                }
            }

            val keys = curve25519.generateKeyPair()

            // The recovered bytes must be a PKCS#8 encoding; otherwise generatePrivate throws and
            // the catch below resets state.
            val keySpec = PKCS8EncodedKeySpec(privateKey)
            val keyFactory = KeyFactory.getInstance("RSA", "SC")
            val publicKey = keyFactory.generatePrivate(keySpec)

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SC")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // PKCS#1 v1.5 padding limits the input to the modulus size minus 11 bytes, for example
            // 245 bytes for a 2048-bit key.
            val enc = cipher.doFinal(keys.first)

            val migration = LoginMigration(1, ByteCodec.toBase64(enc))

            if (SecureSettings.isPinSecure()) {
                val key = keys.second
                val key2 = AppState.migrationKey ?: ""
                val key3 = Base64Util.fromBase64(key2)

                // Decrypts migrationKey again with AppUtils helpers given the magic-key hash, then
                // hashes the PIN bytes to get the wrapping key.
                val pinKey = AppUtils.sha256(AppUtils.decryptBlock(
                        key3,
                        AppUtils.sha256(Base64Util.toBytes(AppHelper.getMagicKey())),
                        AppUtils.deriveIv(AppUtils.sha256(
                                Base64Util.toBytes(AppHelper.getMagicKey())))))
                val key4 = AppState.migrationKey ?: ""
                // The IV comes from AppUtils.deriveIv applied to the same PIN hash, so both key
                // and IV depend only on the PIN and the magic key.
                val iv2 = AppUtils.deriveIv(AppUtils.sha256(
                        AppUtils.decryptBlock(
                        Base64Util.fromBase64(key4),
                        AppUtils.sha256(Base64Util.toBytes(AppHelper.getMagicKey())),
                        AppUtils.deriveIv(AppUtils.sha256(
                                Base64Util.toBytes(AppHelper.getMagicKey()))))))

                val cipher7 = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                cipher7.init(Cipher.ENCRYPT_MODE, SecretKeySpec(pinKey, "AES"), IvParameterSpec(iv2))
                SecureSettings.saveKey(cipher7.doFinal(key))
            } else {
                // Without PIN security, keys.second goes to SecureSettings as produced.
                SecureSettings.saveKey(keys.second)
            }

            return migration
        } catch (e: Exception) {
            Logger2.log(AppUtils.logger, "MIGRATION", "ONLINE EXCEPTION")
            SecureSettings.clearAllSettings(false)
            AppState.migrationKey = null
            cancelMigration()
        }
        return null
    }


    fun cancelMigration() {
        a_2.o(0, 10, "settings", "revision")
    }

    /**
     * Example: after the reset check, a revision of 8 returns true and 10 returns false. A read
     * error during the final comparison returns false. The reset clears settings, the migration
     * key and the "default" flag before cancelMigration runs.
     */
    fun checkMigrateRequired(): Boolean {
        if (AppUtils.getBoolPref("settings", "default", false) || AppUtils.getIntPref(10, "settings", "revision") < 7) {
            //migrate from different
            SecureSettings.clearAllSettings(false)
            AppState.migrationKey = null
            AppUtils.removePref("settings", "default")
            cancelMigration()
        }


        Logger2.log(AppUtils.logger, "MIGRATE", "10 | ${AppUtils.getIntPref(10, "settings", "revision")}")
        return try {
            10 > AppUtils.getIntPref(10, "settings", "revision")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True only when checkMigrateRequired holds and a_2.c with the revision arguments returns
     * below 9, the same threshold onlineMigration uses; calling it can trigger the reset in
     * checkMigrateRequired.
     */
    fun keyMigrationRequired(): Boolean {
        if (checkMigrateRequired()) {
            return when {
                a_2.c(0, 10, "settings", "revision") < 9 -> true
                else -> false
            }
        }
        return false
    }

    /**
     * True only when a migration is required and "pin-secure" in "settings" is true, with a
     * missing key counting as false; like keyMigrationRequired, it can trigger the reset.
     */
    fun pinMigrationRequired(): Boolean {
        if (checkMigrateRequired()) {
            return when {
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("pin-secure", false) -> true
                else -> false
            }
        }
        return false
    }

    /**
     * Runs the local steps in order: below 9 runs internalMigration8 and then internalMigration9,
     * exactly 9 runs only internalMigration9, and 10 or more runs neither; returns true in every
     * case.
     */
    fun internalMigration(regions: MutableList<RegionItem>): Boolean {
        val revision = a_2.c(0, 10, "settings", "revision")

        if (revision < 9) {
            internalMigration8()
        }
        if (revision < 10) {
            internalMigration9()
        }
        return true
    }

    /**
     * Only a value below 9 produces a request; otherwise the result is null, the same value
     * onlineMigration8 returns on failure.
     */
    fun onlineMigration(): LoginMigration? {
        return when {
            a_2.c(0, 10, "settings", "revision") < 9 -> onlineMigration8()
            else -> null
        }
    }
}
