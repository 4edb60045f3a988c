package app.analytics2

import android.content.Context
import android.location.LocationManager

/**
 * In-memory state of the signed-in user and the selected region, loaded from the "settings"
 * preferences by SecureSettings (through UserSettings, which adds the account id). Several members
 * are older names of the same value and are kept side by side for their callers.
 */
class AppState {
    companion object {
        const val TAG = "AppState"

        /** Value of a region id when no region is chosen. */
        const val NO_REGION = 0
        @JvmField val noRegion: Int = NO_REGION

        /** News page size. */
        /** The news calls pass the region id under this name (language, map, region). */
        @JvmStatic val pageSize: Int get() = regionId

        // ------------------------------------------------------------ region

        /** Selected region group ("region-group" in "settings"); 0 until loaded. */
        @JvmField var regionGroup: Int = 0

        /** Region groups the app knows of; their regional settings groups are scanned. */
        @JvmField var regionIds: List<Int> = (1..99).toList()

        /** Code of the selected region ("region" in "settings"), e.g. 52: the region id; read while 0. */
        @JvmStatic var lastId: Int = 0
            get() {
                if (field == 0) field = regionId
                return field
            }

        /** Selected region id ("region" in "settings"), the {region} of API paths; read while 0. */
        @JvmStatic var regionId: Int = 0
            @JvmName("regionIdValue") get() {
                if (field == 0) field = AppUtils.getIntPref(0, "settings", "region")
                return field
            }

        /** City (map) chosen in the region ("city" in its regional group). */
        @JvmField var cityId: Int = 0

        @JvmField var regionItems: List<*>? = null
        @JvmField var regionGroups: List<*>? = null

        // Older names of the region id (the {region} of API paths and the first part of request
        // signatures).
        @JvmStatic val appId: Int get() = regionId
        @JvmStatic val platformId: Int get() = regionId
        @JvmStatic val clientId: Int get() = regionId
        @JvmStatic val userId: Int get() = regionId
        @JvmStatic val currentRegionId: Int get() = regionId
        @JvmStatic val savedRegionId: Int get() = regionId
        @JvmStatic val defaultId: Int get() = regionId
        @JvmStatic val regionIndex: Int get() = regionId
        @JvmStatic val apiVersion: Int get() = regionId
        /** The account id, sent at log-in. */
        @JvmName("appIdValue")
        @JvmStatic fun getAppId(): Int = UserSettings.regionId
        @JvmStatic fun getApiUrl(): Int = regionId
        @JvmStatic fun getRegionId(): Int = regionGroup

        // Older names of the region code, the second part of virtual card group names.
        @JvmStatic val regionCode: Int get() = lastId
        @JvmStatic val stateCode: Int get() = lastId
        @JvmStatic val h: Int get() = lastId
        @JvmStatic var region: Int get() = lastId; set(v) { lastId = v }
        @JvmStatic val regionKey: Int get() = lastId
        @JvmStatic val groupKey: Int get() = lastId
        @JvmStatic val selectedSubRegion: Int get() = lastId
        @JvmStatic val currentLanguage: Int get() = lastId
        @JvmStatic val vCardGroup: Int get() = lastId
        @JvmStatic val regionalVCardKey: Int get() = lastId
        @JvmStatic val regionalPrefix: Int get() = lastId
        @JvmStatic val defaultRegion: Int get() = lastId
        @JvmStatic val token: Int get() = lastId
        @JvmStatic val accountId: Int get() = lastId
        @JvmStatic val cardVersion: Int get() = lastId
        @JvmStatic val country: Int get() = lastId
        @JvmStatic val pendingCardType: Int get() = lastId
        @JvmStatic val cacheId: Int get() = lastId
        @JvmStatic val cacheKey: Int get() = lastId
        @JvmStatic val operationGroup: Int get() = lastId
        @JvmStatic fun getSelectedCity(): Int = lastId
        @JvmName("regionGroupValue")
        @JvmStatic fun getRegion(): Int = regionGroup

        // Older names of the selected region group.
        @JvmStatic var regionGroupId: Int get() = regionGroup; set(v) { regionGroup = v }
        @JvmStatic fun currentRegion(): Int = SecureSettings.getRegionGroup()
        @JvmStatic fun getCurrentGroup(): Int = SecureSettings.getRegionGroup()
        @JvmStatic fun getPrimaryGroup(): Int = SecureSettings.getRegionGroup()
        @JvmStatic fun getGroupIds(): List<Int> = regionIds
        @JvmStatic fun getRegionItems(): List<*> = regionItems ?: emptyList<Any>()

        @JvmStatic val city: Int get() = cityId
        @JvmStatic val deviceId: String get() = AppUtils.getDeviceId()
        @JvmName("cityValue")
        @JvmStatic fun getCity(): Int = cityId

        @JvmStatic fun isRegionSelected(): Boolean = SecureSettings.getRegionGroup() != 0

        // ------------------------------------------------------------ account

        /** Stored key ("key" in "settings"), Base64 text of the wrapped private key. */
        @JvmField var key: String? = null

        /** Wrapped control magic ("ctrl-magic" in "settings"). */
        @JvmField var ctrlMagic: String? = null

        @JvmField var pinSecure: Boolean = false
        @JvmField var unregisteredMode: Boolean = false
        @JvmField var pushToken: String? = null
        @JvmField var email: String? = null
        @JvmField var firstName: String? = null
        @JvmField var lastName: String? = null
        @JvmField var firstLaunch: Boolean = true
        @JvmField var prfEmailNotification: Boolean = true
        @JvmField var prfEmailNews: Boolean = true
        @JvmField var prfPushNews: Boolean = true
        @JvmField var loaded: Boolean = false
        @JvmField var authenticated: Boolean = false
        @JvmField var launched: Boolean = false
        @JvmField var forceUpdate: Boolean = false
        @JvmField var migrationKey: String? = null
        @JvmField var pk: String? = null
        @JvmField var secretKey: ByteArray? = null

        // Pending one-shot values handed between screens.
        @JvmField var pendingState: Any? = null
        @JvmField var pendingUpdate: Any? = null
        @JvmField var pendingRegion: Any? = null
        @JvmField var pendingAuth: Any? = null
        @JvmField var loginMigration: Any? = null
        @JvmField var currentActivity: Any? = null

        /** 0 until the settings are loaded, then 1. */
        @JvmStatic val state: Int get() = if (loaded) 1 else 0
        @JvmStatic val initState: Int get() = state

        @JvmStatic val isRegistered: Boolean get() = UserSettings.regionId > 0
        @JvmStatic val isActive: Boolean get() = UserSettings.regionId > 0
        @JvmStatic val activated: Boolean get() = !unregisteredMode
        @JvmStatic val isActivated: Boolean get() = !unregisteredMode
        @JvmStatic val userLogin: String? get() = email

        @JvmStatic val registrationCount: Int get() = countRegistrations(true)
        @JvmStatic val otherRegistrationCount: Int get() = countRegistrations(false)
        @JvmStatic val multiRegion: Boolean get() = countRegistrations(true) > 1

        private fun countRegistrations(includeCurrent: Boolean): Int {
            var count = 0
            for (group in regionIds) {
                if (!includeCurrent && group == regionGroup) continue
                try {
                    val prefs = AppUtils.context.getSharedPreferences("settings-region-group-$group", Context.MODE_PRIVATE)
                    if (prefs.getInt("id", 0) > 0) count++
                } catch (e: Exception) {
                }
            }
            return count
        }

        // ------------------------------------------------------------ notifications

        private fun regionalBool(key: String, defaultValue: Boolean): Boolean =
            AppUtils.getBoolPref("settings-region-group-$regionGroup", key, defaultValue)

        @JvmStatic var pushNews: Boolean
            get() = regionalBool("prf-push-news", true)
            set(v) {
                prfPushNews = v
                AppUtils.context.getSharedPreferences("settings-region-group-$regionGroup", Context.MODE_PRIVATE)
                    .edit().putBoolean("prf-push-news", v).commit()
            }
        @JvmStatic val newsPushEnabled: Boolean get() = pushNews
        @JvmStatic val newsEmailEnabled: Boolean get() = regionalBool("prf-email-news", true)
        @JvmStatic val systemEmailEnabled: Boolean get() = regionalBool("prf-email-notification", true)
        @JvmStatic fun isPushEnabled(): Boolean = regionalBool("prf-push-notification", true)

        @JvmStatic fun savePushToken(token: String) = SecureSettings.setPushToken(token)

        // ------------------------------------------------------------ features

        @JvmStatic val mapsEnabled: Boolean get() = FeatureFlags.isMapsEnabled
        @JvmStatic val isMainEnabled2: Boolean get() = FeatureFlags.isMainEnabled
        @JvmStatic val cityModeEnabled: Boolean get() = FeatureFlags.isMapsEnabled
        @JvmStatic val signupEnabled: Boolean get() = FeatureFlags.isProfileEnabled
        @JvmStatic val regionLocked: Boolean get() = UserSettings.regionId > 0

        /** Platform code sent with banner and news requests (1 = Android). */
        @JvmField val platformCode: Int = 1
        @JvmField val clientCode: Int = 1

        @JvmStatic
        fun isLocationEnabled(): Boolean = try {
            val manager = AppUtils.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }

        /** Size variant of the region logo: 1 when a region is selected, else 0. */
        @JvmStatic fun getLogoState1(): Int = if (SecureSettings.getRegionGroup() != 0) 1 else 0

        // ------------------------------------------------------------ review prompt

        private const val GROUP_REVIEW = "review_status"

        @JvmStatic
        fun setRateShown(shown: Boolean) {
            AppUtils.context.getSharedPreferences(GROUP_REVIEW, Context.MODE_PRIVATE).edit()
                .putBoolean("question-shown", shown)
                .putLong("question-last-time", System.currentTimeMillis())
                .commit()
        }

        @JvmStatic
        fun isRateShown(): Boolean = AppUtils.getBoolPref(GROUP_REVIEW, "question-shown", false)

        @JvmStatic
        fun canShowReview(): Boolean =
            !AppUtils.getBoolPref(GROUP_REVIEW, "viewed-before", false)

        // ------------------------------------------------------------ settings object

        @JvmField val INSTANCE: SecureSettings = SecureSettings
        @JvmStatic val settings: SecureSettings get() = SecureSettings
        @JvmStatic val secureSettings: SecureSettings get() = SecureSettings
        @JvmField val keyVault: SecureSettings = SecureSettings
        @JvmStatic val session: SecureSettings get() = SecureSettings
        @JvmName("secureSettingsValue")
        @JvmStatic fun getSecureSettings(): SecureSettings = SecureSettings

        @JvmStatic fun refreshRegionId(): Boolean = SecureSettings.refreshRegionId()
        @JvmStatic fun getRegionGroup(): Int = SecureSettings.getRegionGroup()
        @JvmStatic fun loadRegionalSettings() = SecureSettings.loadRegionalSettings()
        @JvmStatic fun needsKeyReset(): Boolean = SecureSettings.needsKeyReset()
        @JvmStatic fun needRefreshRegion(): Boolean = !SecureSettings.refreshRegionId()
        @JvmStatic fun clearAllSettings(resetCache: Boolean) = SecureSettings.clearAllSettings(resetCache)
        @JvmStatic fun setUnregisteredMode(mode: Boolean) = SecureSettings.setUnregisteredMode(mode)
        @JvmStatic fun setCity(id: Int, fix: Boolean) = SecureSettings.setCity(id, fix)
        @JvmStatic fun hasOtherRegistration(): Boolean = SecureSettings.hasOtherRegistration()
        @JvmStatic fun isBiometricSecure(): Boolean = SecureSettings.isBiometricSecure()
        @JvmStatic fun getEmail(): String = SecureSettings.getEmail()
        @JvmStatic fun setEmail(email: String) = SecureSettings.setEmail(email)
        @JvmStatic fun setFirstName(name: String?) = SecureSettings.setFirstName(name)
        @JvmStatic fun setPrfEmailNotification(prf: Int?) = SecureSettings.setPrfEmailNotification(prf)
        @JvmStatic fun setPrfEmailNews(prf: Int?) = SecureSettings.setPrfEmailNews(prf)
        @JvmStatic fun getIntArrayByName(name: String?): IntArray = SecureSettings.getIntArrayByName(name)
        @JvmStatic fun getDrawableId(name: String?): Int = SecureSettings.getDrawableId(6, name, null, false)
        @JvmStatic fun getStringResId(c: Context, name: String?): Int = SecureSettings.getStringResId(c, name)
        @JvmStatic fun abbreviate(s: String?): String = SecureSettings.abbreviate(s)
        @JvmStatic fun formatCardNumber(number: String?, truncate: Boolean): String = SecureSettings.abbreviateText(number, truncate)
    }
}
