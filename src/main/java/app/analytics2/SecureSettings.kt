/*
 * Keeps the user's profile, region and security settings in SharedPreferences and mirrors them in
 * UserSettings fields that later calls read. Per-region values live in a file named by
 * SettingsKeys.getRegionalSettingsGroupName for the current region group. Device-wide flags and
 * the wrapped private key live in the "settings" file. load() must resolve the region group before
 * loadRegionalSettings() fills the cache. The stored key is AES-CBC encrypted under a hash of
 * BasePrefs.masterSeed(); with a PIN it also carries an inner layer keyed from the control magic,
 * so setPinSecure, getKey and setKey must agree on UserSettings.pinSecure.
 */
package app.analytics2

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import app.core.AppHelper
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.StringTokenizer
import java.util.TimeZone
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import ru.cyvezo.transport.BuildConfig as Constants
import ru.cyvezo.transport.utils.SettingsKeys
import ru.rustore.sdk.pushclient.RuStorePushClient

object SecureSettings {

    /**
     * Both a null and an empty cached name come back as "", so callers never get null, and a name
     * set to null through setFirstName reads back as "".
     */
    fun getFirstName(): String {
        return if (UserSettings.firstName.isNullOrEmpty()) "" else UserSettings.firstName!!
    }

    fun getLastName(): String {
        return if (UserSettings.lastName.isNullOrEmpty()) "" else UserSettings.lastName!!
    }

    @JvmStatic fun getEmail(): String {
        return if (UserSettings.email.isNullOrEmpty()) "" else UserSettings.email!!
    }

    /**
     * Uses the caller's Context instead of the application one, so getResourceId's lookup of the
     * suffixed name, then the plain name, runs against c's resources and package.
     */
    fun getStringResId(c: Context, strResName: String?): Int {
        return getResourceId(strResName, "string", null, c = c)
    }

    /**
     * A name that resolves to no resource gives id 0, and Resources.getDimensionPixelSize then
     * throws NotFoundException.
     */
    fun getDimensionPixelSizeByName(resName: String?): Int {
        val resId = getResourceId(resName, "dimen", null)
        val resources = AppHelper.getAppContext().resources
        return resources.getDimensionPixelSize(resId)
    }

    /**
     * Bit 0x2 of flags drops the given cardType, so getResourceId falls back to
     * UserSettings.lastId, and bit 0x4 forces tryDefault to false. For example, flags = 6 ignores
     * both arguments and flags = 0 passes both through.
     */
    fun getDrawableId(flags: Int, resName: String?, cardType: Int?, tryDefault: Boolean): Int {
        val useCardType = (flags and 0x2) == 0
        val useTryDefault = (flags and 0x4) == 0
        return getResourceId(
            resName,
            "drawable",
            if (useCardType) cardType else null,
            if (useTryDefault) tryDefault else false
        )
    }

    /**
     * The id is chosen by card type through getResourceId; a name with no matching resource gives
     * id 0, and getIntArray then throws NotFoundException.
     */
    fun getIntArrayByName(resName: String?): IntArray {
        val resId = getResourceId(resName, "array", null)
        val resources = AppHelper.getAppContext().resources
        return resources.getIntArray(resId)
    }

    fun getDimensionByName(resName: String?): Float {
        return getDimensionFloat(resName, null)
    }

    fun abbreviate(s: String?): String {
        return abbreviateText(s, false)
    }

    /**
     * Up to 12 characters, the regex "..." appends a space after each run of three characters and
     * trim drops the trailing one, so "1234567" becomes "123 456 7". Strings of 13 to 16
     * characters, or longer ones with truncate false, come back unchanged. With truncate,
     * "12345678901234567890" becomes "123…1234567890".
     */
    fun abbreviateText(s: String?, truncate: Boolean): String {
        if (s == null || s.length == 0) return ""
        if (s.length > 12) {
            // Long numbers are shortened to the first 3 and last 10 characters
            return if (s.length > 16 && truncate) s.take(3) + "\u2026" + s.takeLast(10) else s
        }
        // Short numbers are split into groups of three
        return Pattern.compile("...").matcher(s).replaceAll("\$0 ").trim()
    }

    /**
     * Only cardType 3 gets its own grouping; every other type goes to abbreviateText. For type 3,
     * "1234567812345678" becomes "1234 5678 1234 5678". Numbers longer than 19 characters are kept
     * whole unless truncate is set, which keeps the first 4 and last 10 around an ellipsis.
     */
    fun formatCardNumber(number: String?, cardType: Int, truncate: Boolean): String {
        if (cardType != 3) return abbreviateText(number, truncate)
        if (number == null || number.length == 0) return ""
        if (number.length > 19) {
            return if (truncate) number.take(4) + "\u2026" + number.takeLast(10) else number
        }
        // Card numbers of type 3 are split into groups of four
        return Pattern.compile("....").matcher(number).replaceAll("\$0 ").trim()
    }

    /**
     * StringTokenizer splits on '\n' and skips empty tokens, so blank lines take no vertical
     * space. The line pitch is 1.1 times descent minus the negative ascent: ascent -20 and descent
     * 5 give 27.5 px. The first baseline sits at y minus ascent, so the tops of the glyphs start
     * at y.
     */
    fun drawMultilineText(
        canvas: Canvas, text: String, x: Float, y: Float, paint: Paint,
        fastDraw: Boolean
    ) {
        val lineHeight = 1.1f * (-paint.ascent() + paint.descent())
        var _y = y + -paint.ascent()
        val tokens = StringTokenizer(text, "\n")
        // With fastDraw and exactly one line, the line is drawn half a pitch lower than the loop
        // would place it. Empty text gives zero tokens, takes the loop branch and draws nothing.
        if (fastDraw && tokens.countTokens() == 1)
            canvas.drawText(tokens.nextToken(), x, _y + (lineHeight / 2), paint)
        else
            while (tokens.hasMoreTokens()) {
                val line = tokens.nextToken()
                canvas.drawText(line, x, _y, paint)
                _y += lineHeight
            }
    }

    /**
     * The input is read as UTC and written in the device's default time zone, so 00:00 in the
     * input comes out as 03:00 on a device three hours ahead of UTC. Any failure, such as a bad
     * pattern or unparsable text, returns "".
     */
    fun reformatDate(date: String, inputDatePattern: String, outputDatePattern: String): String {
        var outDate = ""
        try {
            val dfInput = SimpleDateFormat(inputDatePattern)
            val dfOutput = SimpleDateFormat(outputDatePattern)
            dfInput.timeZone = TimeZone.getTimeZone("UTC")
            dfOutput.timeZone = TimeZone.getDefault()
            val parsedDate = dfInput.parse(date)
            outDate = dfOutput.format(parsedDate)
        } catch (e: Exception) {
        }

        return outDate
    }

    /**
     * Parses with DateFormats.dateTimePattern() in the default time zone and returns -1 when the
     * text does not parse. Only ParseException is caught, so an invalid pattern still throws to
     * the caller.
     */
    fun parseDateToMillis(date: String): Long {
        val formatter = SimpleDateFormat(DateFormats.dateTimePattern())

        var dateTime = -1L

        try {
            val d = formatter.parse(date)
            dateTime = d.time
        } catch (ex: ParseException) { }

        return dateTime
    }

    /**
     * The write to the regional file goes through synchronous commit() before the cache is
     * updated, so the file and UserSettings.email agree once this returns.
     */
    fun setEmail(email: String) {
        val eSettings = AppHelper.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), MODE_PRIVATE
        )
        val editor = eSettings.edit()
        editor.putString("email", email)

        editor.commit()
        UserSettings.email = email
    }

    /**
     * Null and any non-zero value mean enabled and only 0 disables, so prf = 2 stores true. The
     * same rule sets both the stored flag and UserSettings.prfEmailNotification.
     */
    fun setPrfEmailNotification(prf: Int?) {
        val pref = SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup)

        var flag = true
        if (prf != null && prf == 0) flag = false

        val eSettings = AppHelper.getAppContext().getSharedPreferences(pref, MODE_PRIVATE)
        val editor = eSettings.edit()
        editor.putBoolean("prf-email-notification", flag)

        editor.commit()
        UserSettings.prfEmailNotification = prf == null || prf != 0
    }

    /**
     * Follows the same mapping as setPrfEmailNotification: null or non-zero stores true under
     * "prf-email-news", and 0 stores false.
     */
    fun setPrfEmailNews(prf: Int?) {
        val pref = SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup)

        var flag = true
        if (prf != null && prf == 0) flag = false

        val eSettings = AppHelper.getAppContext().getSharedPreferences(pref, MODE_PRIVATE)
        val editor = eSettings.edit()
        editor.putBoolean("prf-email-news", flag)

        editor.commit()
        UserSettings.prfEmailNews = prf == null || prf != 0
    }

    /**
     * A null value is written to disk as "" while UserSettings.firstName keeps null. getFirstName
     * maps both to "", so readers see the same result either way.
     */
    fun setFirstName(mail: String?) {
        val pref = SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup)
        val firstNameVal = mail ?: ""

        val eSettings = AppHelper.getAppContext().getSharedPreferences(pref, MODE_PRIVATE)
        val editor = eSettings.edit()
        editor.putString("first_name", firstNameVal)

        editor.commit()
        UserSettings.firstName = mail
    }

    /**
     * Mirrors setFirstName for the "last_name" key, with the same rule that null is stored as ""
     * on disk but kept as null in the cache.
     */
    fun setLastName(mail: String?) {
        val pref = SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup)
        val lastNameVal = mail ?: ""

        val eSettings = AppHelper.getAppContext().getSharedPreferences(pref, MODE_PRIVATE)
        val editor = eSettings.edit()
        editor.putString("last_name", lastNameVal)

        editor.commit()
        UserSettings.lastName = mail
    }

    /**
     * Reads the device-wide "settings" file on every call with no cache; the result is false when
     * the flag was never written.
     */
    fun isBiometricSecure(): Boolean {
        return (AppHelper.getAppContext().getSharedPreferences(
            "settings",
            MODE_PRIVATE
        ).getBoolean("biometric-secure", false))
    }

    fun setBiometricSecure(biometric:Boolean) {
        val gSettings = AppHelper.getAppContext().getSharedPreferences(
            "settings", MODE_PRIVATE)
        // This apply is Kotlin's scope function, not SharedPreferences.Editor.apply, so the
        // commit() inside writes synchronously.
        gSettings.edit().apply {
            putBoolean("biometric-secure", biometric)
            commit()
        }
    }

    /**
     * Returns true at the first region group, other than the current one, whose file holds an "id"
     * above 0. A group whose read throws, for example because "id" is stored as a non-int and
     * getInt raises ClassCastException, is skipped instead of ending the scan. With no such group
     * the result is false.
     */
    fun hasOtherRegistration(): Boolean {
        var registered = false
        for (id in UserSettings.regionIds) {
            try {
                if (
                    id != UserSettings.regionGroup && AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(id), MODE_PRIVATE
                    ).contains("id")
                ) {
                    if (registered) {
                        return true
                    }

                    registered =
                        AppHelper.getAppContext().getSharedPreferences(
                            SettingsKeys.getRegionalSettingsGroupName(id),
                            MODE_PRIVATE
                        ).getInt("id", 0) > 0

                    if (registered) return true
                }
            } catch (t: Exception) {
            }
        }

        return false
    }

    /**
     * Runs the same scan as hasOtherRegistration but counts the current group too. clearUserData
     * calls it after removing the current "id", so there it only finds other regions.
     */
    fun hasAnyRegistration(): Boolean {
        var registered = false
        for (id in UserSettings.regionIds) {
            try {
                if (
                    AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(id), MODE_PRIVATE
                    ).contains("id")
                ) {
                    if (registered) {
                        return true
                    }

                    registered =
                        AppHelper.getAppContext().getSharedPreferences(
                            SettingsKeys.getRegionalSettingsGroupName(id),
                            MODE_PRIVATE
                        ).getInt("id", 0) > 0

                    if (registered) return true
                }
            } catch (t: Exception) {
            }
        }
        return false
    }

    /**
     * Writes only when the id changes or fix is true, so setCity(5, false) does nothing when
     * cityId is already 5. A write also nulls BasePrefs.cachedKey and secondaryKey. After that,
     * encryptWithSecondaryKey and decryptWithSecondaryKey throw at their !! until secondaryKey is
     * set again.
     */
    fun setCity(id: Int, fix: Boolean) {
        Logger2.d(BasePrefs.loggerTag, "SET MAP", "MAP = $id")
        if (id != UserSettings.cityId || fix) {
            val pref = SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup)

            BasePrefs.putInt(id, pref, "city")
            UserSettings.cityId = id
            BasePrefs.cachedKey = null
            BasePrefs.secondaryKey = null
        }
    }

    /**
     * Pads the number to two digits and parses it as a month with "MM", then formats it with
     * "LLLL", the stand-alone full month name in the default locale. For example, 3 becomes "03"
     * and then that month's name. Any exception returns "".
     */
    fun getMonthName(aN: Int): String {
        var sdf: SimpleDateFormat?
        var result = ""
        try {
            val m = if (aN <= 9) "0$aN" else aN.toString()
            sdf = SimpleDateFormat("MM")
            val d = sdf.parse(m)
            sdf = SimpleDateFormat("LLLL")
            result = sdf.format(d)
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * CardBrand values are tried in declaration order, and the first whose pattern matches the
     * whole string wins, so any overlap between patterns is settled by enum order. The result is 0
     * for empty input or when nothing matches.
     */
    fun detectCardType(credCard: String?): Int {
        var cardType = 0
        if (credCard == null || credCard.length == 0) return cardType
        for (ccType in CardBrand.values()) {
            val matcher = ccType.pattern.matcher(credCard)
            if (matcher.matches()) {
                cardType = ccType.typeId
                break
            }
        }
        return cardType
    }

    /**
     * Returns the cached city id. A negative value is first reset to 0 through setCity, which
     * writes 0 to the regional file because 0 differs from the negative id.
     */
    fun getRegionId(): Int {
        if (UserSettings.cityId < 0) {
            setCity(0, false)
        }

        return UserSettings.cityId
    }

    /**
     * Loads the group lazily from "settings" when the cache is 0. A stored 0 does not count as
     * found, so every call rereads preferences until a non-zero group has been saved.
     */
    @JvmStatic fun getRegionGroup(): Int {
        if (UserSettings.regionGroup == 0) {
            UserSettings.regionGroup =
                BasePrefs.getInt(0, "settings", "region-group")
        }
        return UserSettings.regionGroup
    }

    /**
     * A cached regionId above 0 returns true at once. Otherwise the group is read directly from
     * the "settings" file rather than from UserSettings.regionGroup, and that group's "id" is
     * cached into UserSettings.regionId even when it is 0. The result is true only for an id above
     * 0.
     */
    fun refreshRegionId(): Boolean {
        var result = true
        try {
            if (UserSettings.regionId > 0) {
                return true
            }

            val ePref = SettingsKeys.getRegionalSettingsGroupName(
                AppHelper.getAppContext().getSharedPreferences(
                    "settings",
                    MODE_PRIVATE
                ).getInt("region-group", 0)
            )

            UserSettings.regionId = AppHelper.getAppContext().getSharedPreferences(
                ePref,
                MODE_PRIVATE
            ).getInt("id", 0)

            if (UserSettings.regionId > 0) {
                return true
            }
        } catch (e: java.lang.Exception) {
            if (UserSettings.regionId > 0) {
                return true
            }
        }

        result = false

        return result
    }

    /**
     * The PIN flag survives only while some registration exists. When the flag is set, the current
     * group has no id above 0 and hasAnyRegistration finds none, the PIN, biometric, phrase and
     * attempt entries are removed and false is returned.
     */
    fun isPinSecure(): Boolean {
        val flag = BasePrefs.getBooleanPref("settings", "pin-secure", false)
        Logger2.d(BasePrefs.loggerTag, "PIN","getPINFLAG")

        val id = BasePrefs.getIntPref(
            0,
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "id"
        )
        if (flag && id <= 0) {
            if (!hasAnyRegistration()) {
                // Building this message calls refreshRegionId(), which can fill
                // UserSettings.regionId, so changing or removing this log line also changes state.
                Logger2.d(BasePrefs.loggerTag, "PIN", "flag value $flag | ${refreshRegionId()} | return false")
                BasePrefs.remove("settings", "pin-secure")
                BasePrefs.remove("settings", "biometric-secure")
                BasePrefs.remove("settings", "biometric-secure")
                BasePrefs.remove("settings", "pin-phrase")
                BasePrefs.remove("settings", "pin-attempts")
                return false
            }
        }

        Logger2.d(BasePrefs.loggerTag, "PIN","flag value $flag")

        return flag
    }

    /**
     * True only while the unregistered flag is set and no key is cached; once getKey or setKey
     * fills UserSettings.key, this returns false.
     */
    fun isUnregisteredMode(): Boolean {
        return (UserSettings.unregisteredMode && (UserSettings.key == null || UserSettings.key!!.isEmpty()))
    }

    /**
     * First reloads UserSettings.key from "settings", then Base64-decodes it. Without a PIN, one
     * AES-CBC layer is removed using SHA-256(masterSeed) as the key and the first 16 bytes of a
     * second SHA-256 as the IV. With a PIN, an outer layer is removed through BasePrefs.decrypt
     * using the seed's hash, then an inner layer keyed from the decrypted control magic. The
     * branch follows UserSettings.pinSecure, which must match how the key was written. Any
     * failure, including a null ctrlMagic, returns null.
     */
    fun getKey(): ByteArray? {
        return try {
            UserSettings.key = AppHelper.getAppContext()
                .getSharedPreferences("settings", MODE_PRIVATE).getString("key", "")
            if (UserSettings.pinSecure) {
                // With a PIN the stored key is additionally encrypted with the control magic
                val decrypted = BasePrefs.decrypt(
                    Encoding.decode(UserSettings.key!!),
                    BasePrefs.hash(BasePrefs.masterSeed()),
                    BasePrefs.deriveIv(BasePrefs.hash(BasePrefs.masterSeed()))
                )
                // The control magic is stored encrypted under the hash of the encoded
                // AppHelper.getMagicKey(). It is decrypted twice here: once to derive the inner
                // AES key and once to derive the inner IV.
                BasePrefs.decrypt(
                    decrypted, BasePrefs.hash(
                        BasePrefs.decrypt(
                            Encoding.decode(UserSettings.ctrlMagic!!), BasePrefs.hash(
                                Encoding.encode(
                                    AppHelper.getMagicKey()
                                )
                            ), BasePrefs.deriveIv(
                                BasePrefs.hash(Encoding.encode(AppHelper.getMagicKey()))
                            )
                        )
                    ), BasePrefs.deriveIv(
                        BasePrefs.hash(
                            BasePrefs.decrypt(
                                Encoding.decode(UserSettings.ctrlMagic!!), BasePrefs.hash(
                                    Encoding.encode(AppHelper.getMagicKey())
                                ), BasePrefs.deriveIv(
                                    BasePrefs.hash(Encoding.encode(AppHelper.getMagicKey()))
                                )
                            )
                        )
                    )
                )
            } else {
                val encrypted = Encoding.decode(UserSettings.key!!)
                var keyz = BasePrefs.masterSeed()

                // Every digest and cipher here comes from the "SC" provider; if that provider is
                // not registered, getInstance throws NoSuchProviderException and getKey returns
                // null.
                val digest1 = MessageDigest.getInstance("SHA-256", "SC")
                digest1.update(keyz)
                keyz = digest1.digest()
                val encipher1 = BasePrefs.masterSeed()
                val digest = MessageDigest.getInstance("SHA-256", "SC")
                digest.update(encipher1)
                val ivv1 = digest.digest()
                val ivv = ByteArray(16)
                val digest2 = MessageDigest.getInstance("SHA-256", "SC")
                digest2.update(ivv1)
                val ivv2 = digest2.digest()
                // Only 16 of the 32 hash bytes are copied because an AES-CBC IV is one 16-byte
                // block, while the full 32-byte hash of the seed serves as an AES-256 key.
                System.arraycopy(ivv2, 0, ivv, 0, 16)

                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyz, "AES"), IvParameterSpec(ivv))

                cipher.doFinal(encrypted)

            }
        } catch (e: Exception) {
            Logger2.d(BasePrefs.loggerTag, UserSettings.TAG, "Secret key decryption failed!.")
            null
        }
    }

    /**
     * Wraps key with the same seed-derived key and IV as getKey's non-PIN branch, so the two
     * round-trip. It adds no PIN layer, which is why setPinSecure encrypts the key first when a
     * PIN is on. The Base64 result goes to UserSettings.key and to "settings". A failure during
     * encryption is only logged and leaves the old key in place.
     */
    fun setKey(key: ByteArray) {
        try {
            var newKeyz = BasePrefs.masterSeed()

            val digest = MessageDigest.getInstance("SHA-256", "SC")
            digest.update(newKeyz)
            newKeyz = digest.digest()

            val encipher = BasePrefs.masterSeed()
            val digestEncipher = MessageDigest.getInstance("SHA-256", "SC")
            digestEncipher.update(encipher)
            val ivv1 = digestEncipher.digest()
            val ivv = ByteArray(16)
            val digest2 = MessageDigest.getInstance("SHA-256", "SC")
            digest2.update(ivv1)
            val ivv2 = digest2.digest()
            System.arraycopy(ivv2, 0, ivv, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(newKeyz, "AES"), IvParameterSpec(ivv))
            newKeyz = cipher.doFinal(key)
            UserSettings.key = ByteCodec.toBase64(newKeyz)
            val eSettings =
                AppHelper.getAppContext().getSharedPreferences("settings", MODE_PRIVATE)
            eSettings.edit().apply {
                putString("key", UserSettings.key)
                commit()
            }
        } catch (e: Exception) {
            Log.d(UserSettings.TAG, "Secret key encryption failed.", e)
        }
    }

    /**
     * Acts only when the requested state differs from isPinSecure(), which may itself clear the
     * PIN entries first. Enabling reads the key while UserSettings.pinSecure is still false,
     * encrypts it under the control-magic key, then stores it through setKey. Disabling reads the
     * key while the field is still true and stores it back with a single layer. The field is
     * flipped only after setKey, because getKey chooses its branch from it. getKey()!! throws when
     * the key cannot be read.
     */
    fun setPinSecure(pin: Boolean) {
        if (isPinSecure() != pin) {
            if (pin) {
                val storedKey = getKey()!!
                val pinKey = BasePrefs.hash(
                    BasePrefs.decrypt(
                        Encoding.decode(UserSettings.ctrlMagic!!), BasePrefs.hash(
                            Encoding.encode(AppHelper.getMagicKey())
                        ), BasePrefs.deriveIv(
                            BasePrefs.hash(Encoding.encode(AppHelper.getMagicKey()))
                        )
                    )
                )
                val pinIv = BasePrefs.deriveIv(
                    BasePrefs.hash(
                        BasePrefs.decrypt(
                            Encoding.decode(UserSettings.ctrlMagic!!), BasePrefs.hash(
                                Encoding.encode(AppHelper.getMagicKey())
                            ), BasePrefs.deriveIv(
                                BasePrefs.hash(Encoding.encode(AppHelper.getMagicKey()))
                            )
                        )
                    )
                )
                // Uses the same AES-CBC with PKCS7 padding as the outer layer, but keyed and
                // seeded from the decrypted control magic, matching the inner decryption in
                // getKey.
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(pinKey, "AES"), IvParameterSpec(pinIv))
                val encrypted = cipher.doFinal(storedKey)
                setKey(encrypted)
                val eSettings =
                    AppHelper.getAppContext().getSharedPreferences("settings", MODE_PRIVATE)
                eSettings.edit().apply {
                    putBoolean("pin-secure", pin)
                    commit()
                }
                UserSettings.pinSecure = pin
            } else {
                val storedKey = getKey()!!
                setKey(storedKey)
                val eSettings =
                    AppHelper.getAppContext().getSharedPreferences("settings", MODE_PRIVATE)
                eSettings.edit().apply {
                    putBoolean("pin-secure", pin)
                    commit()
                }
                UserSettings.pinSecure = pin
            }
        }
    }

    fun setUnregisteredMode(mode: Boolean) {
        val eSettings = AppHelper.getAppContext().getSharedPreferences(
            "settings", MODE_PRIVATE
        )
        val editor = eSettings.edit()
        editor.putBoolean("unregistered-mode", mode)

        editor.commit()
        UserSettings.unregisteredMode = mode
    }

    /**
     * Returns false when the flag is unset and also when any exception occurs while reading.
     */
    fun isVirtualCardPriorityPay(): Boolean {
        var priority = false
        try {
            priority = AppHelper.getAppContext().getSharedPreferences(
                "settings",
                MODE_PRIVATE
            ).getBoolean("virtual-card-priority-pay", false)
        } catch (ex: java.lang.Exception) {
        }

        return priority
    }

    /**
     * Any failure is swallowed, so a caller cannot tell whether the flag was saved.
     */
    fun setVirtualCardPriorityPay(priority: Boolean) {
        try {
            val editor = AppHelper.getAppContext().getSharedPreferences(
                "settings",
                MODE_PRIVATE
            ).edit()
            editor.putBoolean("virtual-card-priority-pay", priority)
            editor.commit()
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * Writes no preferences itself; it only logs the token and assigns UserSettings.pushToken.
     */
    fun setPushToken(id:String){
        Logger2.d(BasePrefs.loggerTag,"SET_PUSH_TOKEN", id)
        UserSettings.pushToken = id
    }

    /**
     * Returns null, hiding the token, when the current region's "prf-push-notification" is false;
     * an unset preference counts as enabled.
     */
    fun getPushToken():String?{
        Logger2.d(BasePrefs.loggerTag,"GET_PUSH_TOKEN", UserSettings.pushToken.toString())
        if(UserSettings.pushToken != null && AppHelper.getAppContext().getSharedPreferences(
                SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
                MODE_PRIVATE
            ).getBoolean("prf-push-notification", true)){
            return UserSettings.pushToken!!
        }else{
            return null
        }
    }

    /**
     * Encrypts key under SHA-256 of the encoded AppHelper.getMagicKey(), with the IV from the
     * first 16 bytes of a second hash; getKey and setPinSecure decrypt with BasePrefs helpers over
     * the same encoded magic key. UserSettings.ctrlMagic gets the Base64 ciphertext alone, while
     * the stored string has the magic key appended. Failures are only logged.
     */
    fun saveCtrlMagic(key: ByteArray) {
        try {
            var newKeyz = Encoding.encode(AppHelper.getMagicKey())

            val digest = MessageDigest.getInstance("SHA-256", "SC")
            digest.update(newKeyz)
            newKeyz = digest.digest()

            val encipher = Encoding.encode(AppHelper.getMagicKey())
            val digestEncipher = MessageDigest.getInstance("SHA-256", "SC")
            digestEncipher.update(encipher)
            val ivv1 = digestEncipher.digest()
            val ivv = ByteArray(16)
            val digest2 = MessageDigest.getInstance("SHA-256", "SC")
            digest2.update(ivv1)
            val ivv2 = digest2.digest()
            System.arraycopy(ivv2, 0, ivv, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(newKeyz, "AES"), IvParameterSpec(ivv))
            newKeyz = cipher.doFinal(key)
            UserSettings.ctrlMagic = ByteCodec.toBase64(newKeyz)
            // The stored value carries the magic key appended to the encrypted data
            val storedMagic = UserSettings.ctrlMagic + AppHelper.getMagicKey()

            val eSettings =
                AppHelper.getAppContext().getSharedPreferences("settings", MODE_PRIVATE)
            eSettings.edit().apply {
                putString("ctrl-magic", storedMagic)
                commit()
            }
        } catch (e: Exception) {
            Log.d(UserSettings.TAG, "Secret key encryption failed.", e)
        }
    }

    /**
     * Uses BasePrefs.primaryKey directly as the AES key, so it must be 16, 24 or 32 bytes long.
     * The IV is the first 16 bytes of the key's SHA-256, so it can be rebuilt from the key without
     * storing it. A null primaryKey throws at !!.
     */
    fun encryptWithMasterKey(src: ByteArray): ByteArray {
        val keyz = BasePrefs.primaryKey!!

        val digestEncipher = MessageDigest.getInstance("SHA-256", "SC")
        digestEncipher.update(keyz)
        val ivv2 = digestEncipher.digest()
        val ivv = ByteArray(16)
        System.arraycopy(ivv2, 0, ivv, 0, 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyz, "AES"), IvParameterSpec(ivv))
        val newKeyz = cipher.doFinal(src)

        return newKeyz
    }

    /**
     * Uses the same scheme as encryptWithMasterKey but with BasePrefs.secondaryKey;
     * decryptWithSecondaryKey rebuilds the identical IV from that key to reverse it.
     */
    fun encryptWithSecondaryKey(src: ByteArray): ByteArray {
        val keyz = BasePrefs.secondaryKey!!

        val digestEncipher = MessageDigest.getInstance("SHA-256", "SC")
        digestEncipher.update(keyz)
        val ivv2 = digestEncipher.digest()
        val ivv = ByteArray(16)
        System.arraycopy(ivv2, 0, ivv, 0, 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyz, "AES"), IvParameterSpec(ivv))
        val newKeyz = cipher.doFinal(src)

        return newKeyz
    }

    @Synchronized
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptWithSecondaryKey(src: ByteArray): ByteArray {
        val keyz = BasePrefs.secondaryKey!!

        val digestEncipher = MessageDigest.getInstance("SHA-256", "SC")
        digestEncipher.update(keyz)
        val ivv2 = digestEncipher.digest()
        val ivv = ByteArray(16)
        System.arraycopy(ivv2, 0, ivv, 0, 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyz, "AES"), IvParameterSpec(ivv))
        val newKeyz = cipher.doFinal(src)

        return newKeyz
    }

    /**
     * Fills the cache from the regional file of whatever group UserSettings.regionGroup holds at
     * call time, so that group must be resolved first; load() does this by calling
     * getRegionGroup(). first-launch and unregistered-mode come from "settings" instead. Every
     * missing flag defaults to true except unregistered-mode, which defaults to false.
     */
    fun loadRegionalSettings() {
        UserSettings.regionId = BasePrefs.getIntPref(
            0,
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "id"
        )
        UserSettings.firstLaunch =
            BasePrefs.getBooleanPref("settings", "first-launch", true)
        UserSettings.email = BasePrefs.getStringPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "email"
        )
        UserSettings.cityId = BasePrefs.getIntPref(
            0,
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "city"
        )
        UserSettings.firstName = BasePrefs.getStringPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "first_name"
        )
        UserSettings.lastName = BasePrefs.getStringPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "last_name"
        )
        UserSettings.prfEmailNotification = BasePrefs.getBooleanPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "prf-email-notification",
            true
        )
        UserSettings.prfEmailNews = BasePrefs.getBooleanPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "prf-email-news",
            true
        )
        UserSettings.prfPushNews = BasePrefs.getBooleanPref(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "prf-push-news",
            true
        )
        UserSettings.unregisteredMode = BasePrefs.getBooleanPref(
            "settings",
            "unregistered-mode",
            false
        )
        // Once loaded is true, load() skips this method, so later changes made straight to the
        // files are not re-read.
        UserSettings.loaded = true

    }

    /**
     * Resets the cached profile, removes the current region's entries and leaves the stored push
     * topic. Order matters: the topic names and "prf-push-news" are read before they are removed
     * further down. hasAnyRegistration also runs after the current "id" is gone. With clearAll, or
     * when no registration remains, the key, PIN flags, every regional file and all WorkManager
     * work are cleared as well.
     */
    fun clearUserData(clearAll: Boolean) {
        UserSettings.regionId = 0
        UserSettings.key = null
        UserSettings.email = null
        UserSettings.lastId = 0
        UserSettings.cityId = 0
        BasePrefs.remove("settings", "deeplink-operation")
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "id")
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "email")
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "city")
        UserSettings.firstName = ""
        UserSettings.lastName = ""
        UserSettings.prfEmailNotification = true
        UserSettings.prfEmailNews = true
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "first_name")
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "last_name")
        BasePrefs.remove(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "prf-email-notification"
        )
        BasePrefs.remove("settings", "first-launch")
        BasePrefs.remove("settings", "unregistered-mode")
        UserSettings.unregisteredMode = false
        UserSettings.firstLaunch = true
        UserSettings.pinSecure = false

        try {
            // The RuStore build uses "topic-notification-rustore" and other builds use
            // "topic-notification"; an empty value means there is no topic to leave. Any failure
            // in this block, including one from a push client, is swallowed.
            val hasTopic = (!AppHelper.isRuStore() && !AppHelper.getAppContext().getSharedPreferences(
                SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
                MODE_PRIVATE
            ).getString("topic-notification", "").isNullOrEmpty()) ||
                    (AppHelper.isRuStore() && !AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
                        MODE_PRIVATE
                    ).getString("topic-notification-rustore", "").isNullOrEmpty())

            if (hasTopic && AppHelper.getAppContext().getSharedPreferences(
                    SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
                    MODE_PRIVATE
                ).getBoolean("prf-push-news", true)
            ) {
                if (AppHelper.isRuStore()) {
                    // Here the group comes from getRegionGroup(), which may reload it from
                    // "settings" when the cached group is 0, while the FCM branch reads
                    // UserSettings.regionGroup as it stands.
                    val topic = AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(getRegionGroup()),
                        MODE_PRIVATE
                    ).getString("topic-notification-rustore", "")!!
                    RuStorePushClient.unsubscribeFromTopic(topic)
                } else {
                    val instance = FirebaseMessaging.getInstance()
                    val topic = AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
                        MODE_PRIVATE
                    ).getString("topic-notification", "")!!
                    instance.unsubscribeFromTopic(topic)
                }
            }
        } catch (e: Exception) {
        }

        // Device-wide data is only wiped when no other region keeps a registration
        if (!hasAnyRegistration() || clearAll) {
            try {
                BasePrefs.remove("settings", "key")
                BasePrefs.remove("settings", "region")
                BasePrefs.remove("settings", "region-group")
                BasePrefs.remove("settings", "pin-secure")
                BasePrefs.remove("settings", "biometric-secure")
                BasePrefs.remove("settings", "pin-phrase")
                BasePrefs.remove("settings", "new_news_threshold")
                BasePrefs.remove("settings", "virtual-card-last-background-check")
                BasePrefs.remove("settings", "virtual-card-last-background-warning")
                BasePrefs.remove("settings", "virtual-card-background-warning-required")
                BasePrefs.remove("settings", "virtual-card-background-warning-required-counter")
                // Clearing each regional file removes every per-region entry at once, so the later
                // BasePrefs.remove calls on the current group find nothing in this path.
                for (id in UserSettings.regionIds) {
                    val editor = AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(id),
                        MODE_PRIVATE
                    ).edit()
                    editor.clear()
                    editor.commit()
                }
                WorkManager.getInstance(AppHelper.getAppContext()).cancelAllWork()
            } catch (e: Exception) {
            }
        }

        SettingsKeys.clearUserVCardData()

        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "topic-notification")
        BasePrefs.remove(
            SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup),
            "topic-notification-rustore"
        )
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "prf-push-news")
        BasePrefs.remove(SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "prf-email-news")

        try {
            BasePrefs.reviewStatusChecked = false
            val editor = AppHelper.getAppContext().getSharedPreferences("review_status", MODE_PRIVATE).edit()
            editor.clear()
            editor.commit()
            val editor2 = AppHelper.getAppContext().getSharedPreferences("advbanner_status", MODE_PRIVATE).edit()
            editor2.clear()
            editor2.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * Requires all three: regionId above 0, a non-null cached key and a non-empty e-mail. The key
     * is only checked for null, so an empty key string still passes.
     */
    fun hasAccount(): Boolean {
        var account = true

        if (UserSettings.regionId <= 0 || UserSettings.key == null || UserSettings.email == null || UserSettings.email == "") account = false

        return account
    }

    /**
     * Checks only the cached UserSettings.ctrlMagic, not the "ctrl-magic" string in "settings".
     */
    fun isCtrlMagicEmpty(): Boolean {
        return UserSettings.ctrlMagic === null || UserSettings.ctrlMagic!!.isEmpty()
    }

    /**
     * A null cardType lets getResourceId fall back to UserSettings.lastId; getDimensionByName,
     * getFloat and the one-argument overload all end up here.
     */
    fun getDimensionFloat(resName: String?, cardType: Int?): Float {
        val resId = getResourceId(resName, "dimen", cardType)
        val resources = AppHelper.getAppContext().resources
        return ResourcesCompat.getFloat(resources, resId)
    }

    /**
     * Returns a resource id, not a colour value, so callers must resolve it through Resources
     * before painting with it.
     */
    fun getVirtualCardBannerColor(): Int {
        return getResourceId("virtualCardBannerNameColor", "color", null)
    }

    /**
     * The effective type is cardType, or UserSettings.lastId when cardType is null. Types in
     * CARD_TYPE_CODES use the plain name. Others look up name_suffix, so "logo" with lastId 33
     * looks for "logo_52". If that id is 0 and tryDefault is false, plain "logo" is tried next;
     * with tryDefault true, a missing suffixed resource returns 0.
     */
    fun getResourceId(
        resourceName: String?,
        resourceType: String?,
        cardType: Int?,
        tryDefault: Boolean = false,
        c: Context = AppHelper.getAppContext()
    ): Int {
        val getLastId = cardType ?: UserSettings.lastId

        if (getLastId in Constants.CARD_TYPE_CODES) {
            return c.resources.getIdentifier(resourceName, resourceType, c.packageName)
        }

        // Card types 12, 33, 43, 52 and 99 share the resources of type 52
        val mappedResName =
            if (getLastId == 12 || getLastId == 33 || getLastId == 43 || getLastId == 52 || getLastId == 99) 52 else getLastId

        val resId = c.resources.getIdentifier(
            "${resourceName}_$mappedResName",
            resourceType,
            c.packageName
        )

        // Detect default value if corresponding resource is missing
        return if (tryDefault || resId != 0) resId else c.resources.getIdentifier(
            resourceName,
            resourceType,
            c.packageName
        )
    }

    // ------------------------------------------------------------------------------------------
    // Other names and small members used by callers.

    /** This object, under the name some callers reach it by. */
    val appState: SecureSettings get() = this

    val regionGroup: Int
        @JvmName("regionGroupValue") get() = getRegionGroup()

    /** Code of the selected region, e.g. 52. */
    val regionCode: Int get() = UserSettings.lastId

    /**
     * The getter and setter are renamed on the JVM so they do not clash with getFirstName and
     * setFirstName. Assigning writes through to the regional file with commit().
     */
    var firstName: String
        @JvmName("firstNameValue") get() = getFirstName()
        @JvmName("firstNameAssign") set(v) = setFirstName(v)

    var lastName: String
        @JvmName("lastNameValue") get() = getLastName()
        @JvmName("lastNameAssign") set(v) = setLastName(v)

    /** True while no wrapped private key is stored, so only key-less requests can be made. */
    fun needsKeyReset(): Boolean = BasePrefs.getStringPref("settings", "key").isEmpty()

    /**
     * Reads preferences on every access through needsKeyReset(), which checks the stored "key"
     * string, not the cached UserSettings.key.
     */
    val needsKeyReset: Boolean get() = needsKeyReset()

    /**
     * resetCache is passed on as clearUserData's clearAll, so true also wipes the device-wide key
     * and every regional file. The AppUtils session token and key are cleared afterwards in either
     * case.
     */
    fun clearAllSettings(resetCache: Boolean) {
        clearUserData(resetCache)
        AppUtils.sessionToken = null
        AppUtils.sessionKey = null
    }

    /** The device's private key, unwrapped; null when none is stored or it cannot be read. */
    fun decryptStoredKey(): ByteArray? = getKey()

    fun saveKey(key: ByteArray) = setKey(key)

    /** Stores the account id the server gave at sign-up in the current regional group. */
    fun setUserId(id: Int) {
        // Writes through AppUtils.putInt rather than BasePrefs, into the current group's file,
        // under the same "id" key that hasAccount, hasAnyRegistration and refreshRegionId read.
        AppUtils.putInt(id, SettingsKeys.getRegionalSettingsGroupName(UserSettings.regionGroup), "id")
        UserSettings.regionId = id
    }

    /** An account (id, key and e-mail) exists in the current region. */
    fun isBound(): Boolean = hasAccount()

    /**
     * Reflects session state only; setLoggedIn sets the flag in memory, whereas hasAccount checks
     * the stored registration.
     */
    fun isLoggedIn(): Boolean = UserSettings.authenticated

    fun setLoggedIn(loggedIn: Boolean) {
        UserSettings.authenticated = loggedIn
    }

    /** Last profile status the server reported. */
    @JvmField var profileStatus: Int = 0

    /**
     * Plain field write with nothing persisted; profileStatus stays 0 until the first call.
     */
    fun setProfileStatus(status: Int) {
        profileStatus = status
    }

    /**
     * Returns UserSettings.cityId through getRegionId, so a negative city is reset to 0 and saved
     * as a side effect; city and cityId() behave the same way.
     */
    fun getCity(): Int = getRegionId()

    /** The stored city (region id), read as a property. */
    val city: Int
        @JvmName("cityValue") get() = getRegionId()

    fun cityId(): Int = getRegionId()

    fun getColorArray(resName: String?): IntArray = getIntArrayByName(resName)

    fun getIntArray(resName: String?): IntArray = getIntArrayByName(resName)

    fun hexString(bytes: ByteArray): String = ByteCodec.toHex(bytes)

    fun secondaryEncrypt(src: ByteArray): ByteArray = encryptWithSecondaryKey(src)

    fun secondaryDecrypt(src: ByteArray): ByteArray = decryptWithSecondaryKey(src)

    // ------------------------------------------------------------------------------------------
    // Further call forms: each hands on to the member of the same meaning above.

    /** Reads the settings of the current region group once per process. */
    fun load() {
        // getRegionGroup() runs before the loaded check so the regional file read next belongs to
        // the right group. Once UserSettings.loaded is true, later calls only resolve the group
        // again.
        getRegionGroup()
        if (!UserSettings.loaded) loadRegionalSettings()
    }
    /**
     * initialize and ensureInitialized both run exactly the load() path.
     */
    fun initialize() = load()
    fun ensureInitialized() = load()

    fun currentRegionGroup(): Int = getRegionGroup()
    fun getCurrentRegion(): Int = getRegionGroup()
    /** Region code of the current login (the card type code, e.g. 52). */
    val stateCode: Int get() = UserSettings.lastId

    fun isSignedIn(): Boolean = hasAccount()
    fun email(): String = getEmail()
    fun isAuthorized(): Boolean = isLoggedIn()
    fun setAuthorized(authorized: Boolean) = setLoggedIn(authorized)

    /**
     * Exposes the Boolean cache as 1 or 0. Assigning goes through setPrfEmailNews, so null counts
     * as enabled and reads back as 1; the same holds for prfEmailNotification.
     */
    var prfEmailNews: Int?
        @JvmName("prfEmailNewsValue") get() = if (UserSettings.prfEmailNews) 1 else 0
        @JvmName("assignPrfEmailNews") set(value) = setPrfEmailNews(value)
    var prfEmailNotification: Int?
        @JvmName("prfEmailNotificationValue") get() = if (UserSettings.prfEmailNotification) 1 else 0
        @JvmName("assignPrfEmailNotification") set(value) = setPrfEmailNotification(value)
    /**
     * Assigning null is ignored, so this property cannot clear a token; reading applies
     * getPushToken's push-preference check.
     */
    var pushToken: String?
        @JvmName("pushTokenValue") get() = getPushToken()
        @JvmName("assignPushToken") set(value) { if (value != null) setPushToken(value) }

    /** A map (city) of the current region has been chosen and saved. */
    fun hasSavedMaps(): Boolean = AppHelper.getAppContext().getSharedPreferences(
        SettingsKeys.getRegionalSettingsGroupName(getRegionGroup()), MODE_PRIVATE
    ).contains("city")

    fun drawText(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, fastDraw: Boolean) =
        drawMultilineText(canvas, text, x, y, paint, fastDraw)

    fun getFloat(resName: String?, cardType: Int?): Float = getDimensionFloat(resName, cardType)
    fun getDimensionFloat(resName: String?): Float = getDimensionFloat(resName, null)
    fun getResId(resName: String?, resType: String?, cardType: Int?): Int = getResourceId(resName, resType, cardType)
    /**
     * An Int first argument selects this overload, which is the flags form of getDrawableId, not
     * the name-and-type lookup that shares its name.
     */
    fun getResourceId(flags: Int, resName: String?, cardType: Int?, tryDefault: Boolean): Int =
        getDrawableId(flags, resName, cardType, tryDefault)
    fun getDrawableId(resName: String?): Int = getResourceId(resName, "drawable", null)
    fun getStringId(c: Context, strResName: String?): Int = getStringResId(c, strResName)

    /**
     * A filled swatch of virtual card colour [index] ("virtual_card_colors"); an index outside
     * 1 until the colour count uses colour 0, as the card shortcuts do.
     */
    fun getColorDrawable(index: Int): Drawable {
        val colors = getIntArrayByName("virtual_card_colors")
        val shape = ShapeDrawable(OvalShape())
        // With 5 colours, index 5 or -1 uses colour 0 and index 3 uses colour 3. An empty
        // "virtual_card_colors" array has no colour 0, so the lookup throws
        // ArrayIndexOutOfBoundsException.
        shape.paint.color = colors[if (index in 1 until colors.size) index else 0]
        return shape
    }

    fun mask(number: String?, cardType: Int, truncate: Boolean): String = formatCardNumber(number, cardType, truncate)
    /** Card number in the grouping of the current region's card type. */
    fun formatCardNumber(number: String?, truncate: Boolean): String = formatCardNumber(number, UserSettings.lastId, truncate)
    fun abbreviate(s: String?, truncate: Boolean): String = abbreviateText(s, truncate)
    fun monthName(month: Int): String = getMonthName(month)

    // Date forms (see DateFormats).
    fun inputDateFormat(): DateFormat = DateFormats.inputFormat()
    fun outputDateFormat(): DateFormat = DateFormats.outputFormat()
    /**
     * formatDate and reformatDate forward identical arguments to DateFormats.reformatDate. Unlike
     * the String-pattern reformatDate above, they take ready DateFormat objects.
     */
    fun formatDate(date: String?, input: DateFormat, output: DateFormat): String = DateFormats.reformatDate(date, input, output)
    fun reformatDate(date: String?, input: DateFormat, output: DateFormat): String = DateFormats.reformatDate(date, input, output)
}
