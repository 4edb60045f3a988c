package app.analytics2

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import app.core.AppHelper
import java.net.IDN
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt

/**
 * App-wide helpers: preferences, device and locale info, the API session (token and shared
 * secret of the last login), request signatures, crypto primitives and small drawing helpers.
 * Several members are older names of the same value and are kept side by side for their callers.
 */
class AppUtils {
    companion object {
        private const val GROUP_GENERAL = "settings"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_BG_WARNING_REQUIRED = "virtual-card-background-warning-required"
        private const val KEY_BG_LAST_CHECK = "virtual-card-last-background-check"
        private const val DEFAULT_CARD_COLOR = 0xFF3F51B5.toInt()

        private var appContext: Context? = null

        // ---------------------------------------------------------------- logging

        /** The app's debug logger; all these names hand out the same instance. */
        @JvmField val logger: Logger2 = Logger2
        @JvmField val INSTANCE: Logger2 = Logger2
        @JvmField val instance: Logger2 = Logger2
        @JvmField val tag: Logger2 = Logger2
        @JvmField val logTag: Logger2 = Logger2
        @JvmField val a: Logger2 = Logger2
        @JvmField val debugModule: Logger2 = Logger2

        @JvmStatic fun getLogger(): Logger2 = logger
        @JvmStatic fun getInstance(): Logger2 = logger
        @JvmStatic fun getTag(): Logger2 = logger

        @JvmStatic
        fun log(tag: String, msg: String) = Logger2.log(logger, tag, msg)

        @JvmStatic
        fun log(logger: Any?, tag: String, msg: String) = Logger2.log(AppUtils.logger, tag, msg)

        /** Tag for android.util.Log calls. */
        @JvmField val loggerTag: Logger2 = Logger2

        // ---------------------------------------------------------------- context

        /** Keeps the application context; App calls this from onCreate. */
        @JvmStatic
        fun setup(context: Context) {
            appContext = context.applicationContext ?: context
        }

        @JvmStatic
        val context: Context
            get() = appContext ?: AppHelper.getAppContext().also { appContext = it }

        private fun prefs(group: String): SharedPreferences =
            context.getSharedPreferences(group, Context.MODE_PRIVATE)

        // ---------------------------------------------------------------- preferences

        @JvmStatic fun removeSetting(group: String, key: String) { prefs(group).edit().remove(key).commit() }
        @JvmStatic fun removePreference(group: String, key: String) = removeSetting(group, key)
        @JvmStatic fun removePref(group: String, key: String) = removeSetting(group, key)
        @JvmStatic fun remove(group: String, key: String) = removeSetting(group, key)

        @JvmStatic
        fun getIntPref(defaultValue: Int, group: String, key: String): Int = try {
            prefs(group).getInt(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

        @JvmStatic fun getInt(defaultValue: Int, group: String, key: String): Int = getIntPref(defaultValue, group, key)

        @JvmStatic
        fun getBoolPref(group: String, key: String, defaultValue: Boolean): Boolean = try {
            prefs(group).getBoolean(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

        @JvmStatic fun getBoolean(group: String, key: String, defaultValue: Boolean): Boolean = getBoolPref(group, key, defaultValue)
        @JvmStatic fun getBooleanPref(group: String, key: String, defaultValue: Boolean): Boolean = getBoolPref(group, key, defaultValue)

        @JvmStatic
        fun getStringPref(group: String, key: String, defaultValue: String = ""): String = try {
            prefs(group).getString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }

        @JvmStatic fun putInt(value: Int, group: String, key: String) { prefs(group).edit().putInt(key, value).commit() }
        @JvmStatic fun setInt(value: Int, group: String, key: String) = putInt(value, group, key)

        /** Stores an int under key in the given group (used to move old values to a new group). */
        @JvmStatic fun saveRegionLayer(value: Int, group: String, key: String) = putInt(value, group, key)

        /** Long values without a group live in the general "settings" group. */
        @JvmStatic fun putLong(key: String, value: Long) { prefs(GROUP_GENERAL).edit().putLong(key, value).commit() }
        @JvmStatic fun setLong(key: String, value: Long) = putLong(key, value)
        @JvmStatic fun saveTimestamp(key: String, value: Long) = putLong(key, value)

        @JvmStatic
        fun setBackgroundWarningRequired(required: Boolean) {
            prefs(GROUP_GENERAL).edit().putBoolean(KEY_BG_WARNING_REQUIRED, required).commit()
        }

        /** false forgets the time of the last background check, so the next check runs afresh. */
        @JvmStatic
        fun setBackgroundCheckDone(done: Boolean) {
            if (done) putLong(KEY_BG_LAST_CHECK, System.currentTimeMillis()) else removeSetting(GROUP_GENERAL, KEY_BG_LAST_CHECK)
        }

        // ---------------------------------------------------------------- API session

        /** Token of the current region login; sent in the {token} path segment. */
        @JvmStatic var sessionToken: String? = null
            @JvmName("assignSessionToken") set(v) { field = v; derivedSecondaryKey = null }

        /** Shared secret of the current region login. */
        @JvmStatic var sessionKey: ByteArray? = null
            @JvmName("assignSessionKey") set(v) { field = v; derivedSecondaryKey = null }

        private var derivedSecondaryKey: ByteArray? = null

        /** Key cached for the selected city (map); SecureSettings.setCity drops it on a change. */
        @JvmStatic var cachedKey: String? = null

        /**
         * Payload key of the current session (see app.settings.ActivitySetup for its derivation).
         * Set by ActivitySetup.setSecondaryKey; a new session drops it, and it is derived again
         * from the session on the next read. Null while there is no session.
         */
        @JvmStatic var secondaryKey: ByteArray?
            get() {
                if (sessionKey == null || sessionToken == null) return null
                if (derivedSecondaryKey == null) {
                    derivedSecondaryKey = app.settings.ActivitySetup.deriveSecondaryKey(sessionKey, sessionToken)
                }
                return derivedSecondaryKey
            }
            set(v) { derivedSecondaryKey = v }

        /** Token and shared secret of the app-id login (the "primary" key). */
        @JvmStatic var appIdSessionToken: String? = null
            @JvmName("assignAppIdSessionToken") set
        @JvmStatic var appIdSessionKey: ByteArray? = null
            @JvmName("assignAppIdSessionKey") set

        @JvmStatic fun setSessionToken(token: String?) { sessionToken = token }
        @JvmStatic fun setSessionKey(key: ByteArray?) { sessionKey = key }
        @JvmStatic fun setAppIdSessionToken(token: String?) { appIdSessionToken = token }
        @JvmStatic fun setAppIdSessionKey(key: ByteArray?) { appIdSessionKey = key }

        // Older names of the region session token.
        @JvmStatic var token: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var apiKey: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var appKey: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var accessToken: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var authToken: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var cachedToken: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var sessionId: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var cachedFirst: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var primaryCache: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var cachedState: String? get() = sessionToken; set(v) { sessionToken = v }
        @JvmStatic var language: String?
            @JvmName("getSessionLanguageToken") get() = sessionToken
            @JvmName("setSessionLanguageToken") set(v) { sessionToken = v }

        // Older names of the region session secret.
        @JvmStatic var sessionSecret: ByteArray? get() = sessionKey; set(v) { sessionKey = v }
        @JvmStatic var refreshToken: ByteArray? get() = sessionKey; set(v) { sessionKey = v }
        @JvmStatic var cachedSecret: ByteArray? get() = sessionKey; set(v) { sessionKey = v }
        @JvmStatic var secondaryCache: ByteArray? get() = sessionKey; set(v) { sessionKey = v }
        @JvmStatic var cachedSecond: ByteArray? get() = sessionKey; set(v) { sessionKey = v }
        @JvmStatic var cachedRegion: ByteArray? get() = sessionKey; set(v) { sessionKey = v }

        // Older names of the app-id session.
        @JvmStatic var userToken: String? get() = appIdSessionToken; set(v) { appIdSessionToken = v }
        @JvmStatic var primaryKey: ByteArray? get() = appIdSessionKey; set(v) { appIdSessionKey = v }
        @JvmStatic var deviceToken: ByteArray? get() = appIdSessionKey; set(v) { appIdSessionKey = v }

        @JvmStatic fun isSessionActive(): Boolean = sessionToken != null && sessionKey != null
        @JvmStatic fun isLoggedIn(): Boolean = isSessionActive()
        @JvmStatic fun isAuthorized(): Boolean = isSessionActive()

        /** Per-region settings state cleared on region changes. */
        @JvmField var cachedCardNumber: String? = null
        @JvmField var cachedCardSector: Int? = null
        @JvmField var reviewPrompted: Boolean = false
        @JvmField var reviewStatusChecked: Boolean = false
        @JvmField var isInForeground: Boolean = false
        @JvmField var newsTeaser: Any? = null
        /** The teaser the home screen shows once (kept in newsTeaser by the news load). */
        var pendingNewsTeaser: ru.cyvezo.transport.api.models.news.NewsTeaser?
            get() = newsTeaser as? ru.cyvezo.transport.api.models.news.NewsTeaser
            set(value) { newsTeaser = value }
        @JvmField var regionFlags: Map<String, Boolean>? = null
        @JvmField var nfcStateCache: Boolean? = null
        @JvmField var nfcReaderCache: Boolean? = null
        @JvmField var pushToken: String? = null
        @JvmField var pendingToken: String? = null
        @JvmField var currentModel: Any? = null
        @JvmField var regions: List<*>? = null

        @JvmStatic fun setPushToken(token: String?) { pushToken = token }
        @JvmStatic fun setPendingToken(token: String?) { pendingToken = token }
        @JvmStatic fun setCurrentModel(model: Any?) { currentModel = model }
        @JvmStatic fun setRegions(list: List<*>?) { regions = list }

        /** Sectors of the card that are not shown to the user. */
        @JvmField val hiddenSectors: MutableSet<Int> = HashSet()

        /** The banner status was written; the next banner check rereads it. */
        @JvmStatic fun onBannerStatusChanged() { reviewStatusChecked = false }

        // ---------------------------------------------------------------- signatures

        /**
         * Request signature: SHA-256 over the UTF-8 text followed by the session secret, as upper
         * case hex. Without a session only the text is hashed.
         */
        @JvmStatic
        fun sign(data: String): String = signWith(data, sessionKey)

        private fun signWith(data: String, secret: ByteArray?): String {
            val digest = MessageDigest.getInstance("SHA-256", "SC")
            digest.update(data.toByteArray(Charsets.UTF_8))
            if (secret != null) digest.update(secret)
            return ByteCodec.toHex(digest.digest())
        }

        @JvmStatic fun computeSignature(data: String): String = sign(data)
        @JvmStatic fun hashString(data: String): String = sign(data)
        @JvmStatic fun hashSignature(data: String): String = sign(data)
        @JvmStatic fun hash(data: String): String = sign(data)
        @JvmStatic fun hashKey(data: String): String = sign(data)
        @JvmStatic fun getRegionKey(data: String): String = sign(data)

        /** Signature that also covers the cache id the client already holds. */
        @JvmStatic fun hashKeyWithCache(cacheId: Int, data: String): String = sign("$cacheId$data")

        // ---------------------------------------------------------------- crypto primitives

        @JvmStatic
        fun sha256(data: ByteArray): ByteArray {
            val digest = MessageDigest.getInstance("SHA-256", "SC")
            digest.update(data)
            return digest.digest()
        }

        @JvmStatic fun hash(data: ByteArray): ByteArray = sha256(data)

        /** IV: the first 16 bytes of SHA-256 of the given key material. */
        @JvmStatic
        fun deriveIv(data: ByteArray): ByteArray {
            val iv = ByteArray(16)
            System.arraycopy(sha256(data), 0, iv, 0, 16)
            return iv
        }

        @JvmStatic
        fun decryptBlock(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return cipher.doFinal(data)
        }

        @JvmStatic fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray = decryptBlock(data, key, iv)

        @JvmStatic
        fun encryptBlock(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return cipher.doFinal(data)
        }

        /** Device-bound seed that the stored key is wrapped with. */
        @JvmStatic
        fun masterSeed(): ByteArray = (getDeviceId() + context.packageName).toByteArray(Charsets.UTF_8)

        @JvmStatic
        fun concatBytes(a: ByteArray, b: ByteArray): ByteArray {
            val out = ByteArray(a.size + b.size)
            System.arraycopy(a, 0, out, 0, a.size)
            System.arraycopy(b, 0, out, a.size, b.size)
            return out
        }

        @JvmStatic fun toHexString(data: ByteArray): String = ByteCodec.toHex(data)
        @JvmStatic fun toHexString(data: String): String = ByteCodec.toHex(data.toByteArray(Charsets.UTF_8))

        /** Random one-time token for calls made without a session. */
        @JvmStatic
        fun randomToken(): String {
            val bytes = ByteArray(16)
            SecureRandom().nextBytes(bytes)
            return ByteCodec.toHex(bytes)
        }

        // PIN hashing salts: fixed strings built from the app's package name.
        @JvmStatic fun prefixSalt(): String = context.packageName.reversed()
        @JvmStatic fun middleSalt(): String = context.packageName.length.toString()
        @JvmStatic fun suffixSalt(): String = context.packageName

        // ---------------------------------------------------------------- language and locale

        /** The app language: the one chosen in settings, else the device language. */
        @JvmStatic
        fun getLanguage(): String {
            val stored = try {
                prefs(GROUP_GENERAL).getString(KEY_LANGUAGE, null)
            } catch (e: Exception) {
                null
            }
            return if (stored.isNullOrEmpty()) getDeviceLanguage() else stored
        }

        @JvmStatic fun getDeviceLanguage(): String = Locale.getDefault().language.ifEmpty { "ru" }

        // Other names of the app language, used in requests that carry no session.
        @JvmStatic fun getLanguageCode(): String = getLanguage()
        @JvmStatic fun getLocale(): String = getLanguage()
        @JvmStatic fun currentLanguage(): String = getLanguage()
        @JvmName("apiKeyLanguage")
        @JvmStatic fun getApiKey(): String = getLanguage()
        @JvmStatic fun getAccountKey(): String = getLanguage()
        @JvmName("tokenLanguage")
        @JvmStatic fun getToken(): String = getLanguage()
        @JvmStatic fun sessionKey(): String = getLanguage()
        @JvmStatic fun loadSelectedCardId(): String = getLanguage()
        @JvmStatic fun currentSession(): String = getLanguage()
        @JvmStatic fun currentUserKey(): String = getLanguage()
        @JvmStatic fun clientId(): String = getLanguage()
        @JvmStatic fun mapsKey(): String = getLanguage()
        @JvmStatic fun mapsQueryParam(): String = getLanguage()
        @JvmStatic fun getCurrentTag(): String = getLanguage()
        @JvmStatic fun deviceId(): String = getLanguage()
        @JvmStatic fun currentRegionId(): String = getLanguage()
        @JvmStatic fun getServerAddress(): String = getLanguage()
        @JvmStatic fun getCityCode(): String = getLanguage()
        @JvmStatic val secretKey: String get() = getLanguage()

        @JvmStatic fun getTimeZone(): String = TimeZone.getDefault().id

        /** Saves the app language and applies it to the given context's resources. */
        @JvmStatic
        fun setLanguage(context: Context, language: String) {
            prefs(GROUP_GENERAL).edit().putString(KEY_LANGUAGE, language).commit()
            prepareContext(context)
        }

        /** Returns a context whose configuration uses the app language (for attachBaseContext). */
        @JvmStatic
        fun wrapContext(base: Context): ContextWrapper {
            if (appContext == null) appContext = base.applicationContext
            val locale = Locale(getLanguage())
            Locale.setDefault(locale)
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)
            return ContextWrapper(base.createConfigurationContext(config))
        }

        /** Applies the app language to a context that cannot be wrapped (widgets, receivers). */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun prepareContext(context: Context) {
            val locale = Locale(getLanguage())
            Locale.setDefault(locale)
            val res = context.resources
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }

        // ---------------------------------------------------------------- device

        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(): String = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }

        @JvmField val osVersion: String = Build.VERSION.RELEASE ?: ""
        @JvmStatic fun getOsVersion(): String = osVersion

        @JvmStatic fun getDeviceModel(): String = Build.MODEL ?: ""
        @JvmStatic fun getDeviceBrand(): String = Build.BRAND ?: ""
        @JvmStatic fun getManufacturer(): String = Build.MANUFACTURER ?: ""
        @JvmStatic fun getDeviceName(): String = "${getManufacturer()} ${getDeviceModel()}".trim()

        @Suppress("DEPRECATION")
        @JvmStatic fun getDeviceSerial(): String = Build.SERIAL ?: ""

        @JvmStatic
        fun getAppVersion(): String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }

        @JvmStatic fun getVersionName(): String = getAppVersion()

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getBuildNumber(): Int = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }

        private fun hasFeature(feature: String): Boolean = try {
            context.packageManager.hasSystemFeature(feature)
        } catch (e: Exception) {
            false
        }

        // ---------------------------------------------------------------- NFC, camera, radio

        private fun nfcAdapter(): NfcAdapter? = try {
            NfcAdapter.getDefaultAdapter(context)
        } catch (e: Exception) {
            null
        }

        /** The device has an NFC reader (cached in nfcReaderCache). */
        @JvmStatic
        fun isNfcAvailable(): Boolean {
            nfcReaderCache?.let { return it }
            val present = hasFeature(PackageManager.FEATURE_NFC) || nfcAdapter() != null
            nfcReaderCache = present
            return present
        }

        @JvmStatic fun isNfcPresent(): Boolean = isNfcAvailable()
        @JvmStatic fun hasNfcFeature(): Boolean = isNfcAvailable()

        /** NFC is switched on in the system settings. */
        @JvmStatic fun isNfcEnabled(): Boolean = nfcAdapter()?.isEnabled == true

        /** The reader can be used for card emulation (cached in nfcStateCache). */
        @JvmStatic
        fun isNfcReady(): Boolean {
            nfcStateCache?.let { return it }
            val ready = isNfcAvailable() && isHceEnabled()
            nfcStateCache = ready
            return ready
        }

        @JvmStatic fun isHceEnabled(): Boolean = hasFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
        @JvmStatic val isVirtualCardEnabled: Boolean get() = isHceEnabled()
        @JvmStatic val isSecureElementPresent: Boolean get() = isNfcAvailable()
        @JvmStatic val isCameraPresent: Boolean get() = hasFeature(PackageManager.FEATURE_CAMERA_ANY)

        @JvmStatic
        fun isBluetoothReady(): Boolean = try {
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            manager?.adapter?.isEnabled == true
        } catch (e: Exception) {
            false
        }

        @JvmStatic
        fun isLocationReady(): Boolean = try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }

        // ---------------------------------------------------------------- network

        @JvmStatic
        fun isNetworkAvailable(): Boolean = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            false
        }

        @JvmStatic fun isOnline(): Boolean = isNetworkAvailable()
        @JvmStatic fun isConnected(): Boolean = isNetworkAvailable()
        /** The splash's check under its caller's name: true while the network is up (it then routes on, else reports no network). */
        @JvmStatic fun isOfflineMode(): Boolean = isNetworkAvailable()

        // ---------------------------------------------------------------- features

        @JvmStatic fun isMapEnabled(): Boolean = FeatureFlags.isMapsEnabled
        @JvmStatic fun isAvailable(): Boolean = FeatureFlags.isCardSyncEnabled
        @JvmStatic fun isPromptEnabled(): Boolean = FeatureFlags.isCardSyncEnabled
        @JvmStatic fun getAllowedTicketModes(): List<Int> = FeatureFlags.ticketMode

        /** Parses a map printed as "{k1=TRUE, k2=FALSE}". */
        @JvmStatic
        fun parseFlagMap(text: String): Map<String, Boolean> {
            val result = LinkedHashMap<String, Boolean>()
            text.trim().removePrefix("{").removeSuffix("}").split(",").forEach { entry ->
                val parts = entry.split("=")
                if (parts.size == 2) result[parts[0].trim()] = parts[1].trim().equals("true", ignoreCase = true)
            }
            return result
        }

        // ---------------------------------------------------------------- card numbers

        /** Luhn check over the digits of the number. */
        @JvmStatic
        fun isValidNumber(number: String): Boolean {
            val digits = number.filter { it.isDigit() }
            if (digits.isEmpty() || digits.length != number.length) return false
            var sum = 0
            for (i in digits.indices) {
                var d = digits[digits.length - 1 - i] - '0'
                if (i % 2 == 1) {
                    d *= 2
                    if (d > 9) d -= 9
                }
                sum += d
            }
            return sum % 10 == 0
        }

        @JvmStatic fun isCardNumberValid(number: String): Boolean = isValidNumber(number)

        @JvmStatic fun formatCardNumber(number: String?, truncate: Boolean): String = SecureSettings.abbreviateText(number, truncate)
        @JvmStatic fun abbreviateText(number: String?, truncate: Boolean): String = SecureSettings.abbreviateText(number, truncate)

        /** Converts the host of a URL to its ASCII (punycode) form. */
        @JvmStatic
        fun toPunycode(url: String): String = try {
            val uri = Uri.parse(url)
            val host = uri.host
            if (host.isNullOrEmpty()) IDN.toASCII(url) else url.replaceFirst(host, IDN.toASCII(host))
        } catch (e: Exception) {
            url
        }

        // ---------------------------------------------------------------- dimensions and drawing

        @JvmStatic
        fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

        @JvmStatic fun dp(dp: Int): Int = dpToPx(dp)
        @JvmStatic fun cornerRadius(dp: Int): Int = dpToPx(dp)

        /** Copy of the bitmap with its corners rounded by radius pixels. */
        @JvmStatic
        fun roundCorners(bitmap: Bitmap, radius: Int): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawRoundRect(RectF(rect), radius.toFloat(), radius.toFloat(), paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return output
        }

        @JvmStatic fun roundedBitmap(bitmap: Bitmap, radius: Int): Bitmap = roundCorners(bitmap, radius)
        @JvmStatic fun getRoundedBitmap(bitmap: Bitmap, radius: Int): Bitmap = roundCorners(bitmap, radius)
        @JvmStatic fun transformBitmap(bitmap: Bitmap, radius: Int): Bitmap = roundCorners(bitmap, radius)

        /** Colour as six hex digits without '#', e.g. 0xFF3F51B5 -> "3F51B5". */
        @JvmStatic fun toHexColor(color: Int): String = String.format("%06X", 0xFFFFFF and color)
        @JvmStatic fun toColorHex(color: Int): String = toHexColor(color)
        @JvmStatic fun colorToHex(color: Int): String = toHexColor(color)
        @JvmStatic fun toHex(color: Int): String = toHexColor(color)

        /** The virtual card colour palette (array resource "virtual_card_colors"). */
        private fun cardColor(index: Int?): Int = try {
            val res = context.resources
            val id = res.getIdentifier("virtual_card_colors", "array", context.packageName)
            val colors = res.getIntArray(id)
            colors[if (index != null && index in colors.indices) index else 0]
        } catch (e: Exception) {
            DEFAULT_CARD_COLOR
        }

        private fun roundShape(color: Int): GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(8).toFloat()
            setColor(color)
        }

        private fun circleShape(color: Int): GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }

        /** Round swatch of palette colour number index, for colour pickers. */
        @JvmStatic fun colorValueScale(index: Int): Drawable = circleShape(cardColor(index))
        @JvmStatic fun createColorShape(index: Int?): Drawable = circleShape(cardColor(index))

        /** Card-shaped placeholder in palette colour number index. */
        @JvmStatic fun getPlaceholderDrawable(index: Int?): Drawable = roundShape(cardColor(index))
        @JvmStatic fun colorDrawable(index: Int?): Drawable = roundShape(cardColor(index))
        @JvmStatic fun q(index: Int?): Drawable = roundShape(cardColor(index))
        @JvmStatic fun s(index: Int?): Drawable = roundShape(cardColor(index))

        /** Card-shaped background in a colour given as text, e.g. "#3F51B5". */
        @JvmStatic
        fun r(color: String?): Drawable = roundShape(
            try {
                Color.parseColor(if (color!!.startsWith("#")) color else "#$color")
            } catch (e: Exception) {
                DEFAULT_CARD_COLOR
            }
        )

        /** Distance between two points: metres below 1 km, else kilometres with one decimal. */
        @JvmStatic
        fun formatDistance(from: Location?, to: Location?, activity: Activity?): String =
            Logger2.formatDistance(from, to, activity)

        /** Simple text dialog; empty button labels are left out. */
        @JvmStatic
        fun showDialog(
            context: Context,
            title: String?,
            message: String?,
            positive: String?,
            neutral: String?,
            negative: String?
        ) {
            val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            if (!positive.isNullOrEmpty()) builder.setPositiveButton(positive) { d, _ -> d.dismiss() }
            if (!neutral.isNullOrEmpty()) builder.setNeutralButton(neutral) { d, _ -> d.dismiss() }
            if (!negative.isNullOrEmpty()) builder.setNegativeButton(negative) { d, _ -> d.dismiss() }
            builder.show()
        }

        // ---------------------------------------------------------------- settings access

        @JvmStatic val secureSettings: SecureSettings get() = SecureSettings

        @JvmStatic fun getUserEmail(): String = SecureSettings.getEmail()
    }
}
