/*
 * Keeps the region's feature set, parsed from JSON, and turns it into yes/no answers, limits and
 * lists for the rest of the app. The set is loaded from the region group's SharedPreferences when
 * the object is first used. It is replaced through setFeatures, which also saves it. getFeatures
 * throws while nothing is loaded, and the getters catch that and return false, 0, -1 or an empty
 * list. Many answers also depend on App.mapEnabled, on device hardware checks through AppUtils,
 * and on the caller-set newsAllowed, mapsAllowed and faqAllowed switches. Later members repeat the
 * same answers under other names for callers.
 */
package app.analytics2

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import app.core.AppHelper
import com.google.gson.Gson
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.app.AppFeatures
import ru.cyvezo.transport.api.models.card.CardSectorItem
import ru.cyvezo.transport.utils.SettingsKeys

/**
 * Process-wide singleton: every field here is shared by all callers, and readers see whatever
 * value was last assigned.
 */
@Suppress("NAME_SHADOWING", "SENSELESS_COMPARISON")
object FeatureFlags {
    private val gson = Gson()
    /**
     * The current feature set; it stays null until the init block or setFeatures supplies one, and
     * while it is null getFeatures throws.
     */
    @JvmField var features: AppFeatures? = null
    /**
     * A second set, read only by isMapsSnapshotEnabled; before setFeaturesSnapshot runs, reading
     * it throws UninitializedPropertyAccessException, which that getter turns into false.
     */
    lateinit var featuresSnapshot: AppFeatures
    /**
     * Switches set by callers, all starting false; each one only matters in the getters that
     * combine it with a feature value.
     */
    @JvmField var newsAllowed = false
    @JvmField var mapsAllowed = false
    @JvmField var faqAllowed = false

    /**
     * Runs once, on first access to the object; if the app context or region group is not ready
     * yet, the exception is swallowed and features stays null until setFeatures runs.
     */
    init {
        try {
            // The preference file name comes from the current region group, so the stored set read
            // here is the one saved under that group.
            val regionalSettingsGroupName =
                SettingsKeys.getRegionalSettingsGroupName(SecureSettings.regionGroup)
            val preferences = AppHelper.getAppContext()!!
                .getSharedPreferences(regionalSettingsGroupName, Context.MODE_PRIVATE)
            val responseString = preferences.getString("features", "")
            // A missing entry reads as empty and is skipped; malformed JSON throws in fromJson and
            // is caught, so both cases leave features null.
            if (!responseString.isNullOrEmpty()) {
                features = gson.fromJson(responseString, AppFeatures::class.java)
            }
        } catch (e: Exception) {
        }
    }

    fun getFeatures(): AppFeatures {
        // Throws NullPointerException while no set is loaded; the getters below catch it and
        // return their fallback value.
        return features!!
    }

    fun setFeatures(newFeatures: AppFeatures?) {
        try {
            // The set is assigned before saving, so if the preference write fails the new set is
            // still used for the rest of this run.
            features = newFeatures
            val regionalSettingsGroupName =
                SettingsKeys.getRegionalSettingsGroupName(SecureSettings.regionGroup)
            // Gson writes null as the text null, which parses back to null on the next start, so
            // clearing the set also holds after a restart.
            val responseString = gson.toJson(features)
            val preferences = AppHelper.getAppContext()!!
                .getSharedPreferences(regionalSettingsGroupName, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("features", responseString)
            // commit writes to disk synchronously on the calling thread before it returns.
            editor.commit()
        } catch (e: Exception) {
        }
    }

    val isMapsEnabled: Boolean
        get() {
            try {
                // Feature values use 1 for on; 0, any other number or a null value counts as off.
                return getFeatures().maps == 1
            } catch (e: Exception) {
            }
            return false
        }

    val isMapsSnapshotEnabled: Boolean
        get() {
            try {
                // Reads featuresSnapshot rather than features, so this answer can differ from
                // isMapsEnabled.
                return featuresSnapshot.maps == 1
            } catch (e: Exception) {
            }
            return false
        }
    val canShowMaps: Boolean
        get() {
            try {
                // Needs both the server flag and the mapsAllowed switch; App.mapEnabled is not
                // consulted here, unlike in the news and FAQ checks.
                return isMapsEnabled && mapsAllowed
            } catch (e: Exception) {
            }
            return false
        }

    fun getMapsAllowed(): Boolean {
        return mapsAllowed
    }

    fun setMapsAllowed(mapsAllowed: Boolean) {
        // The object prefix is required because the parameter shadows the field.
        FeatureFlags.mapsAllowed = mapsAllowed
    }

    val isNewsEnabled: Boolean
        get() {
            try {
                return getFeatures().news == 1
            } catch (e: Exception) {
            }
            return false
        }
    /** Setting it records whether news is cached locally (the newsAllowed switch). */
    var isNewsAvailable: Boolean
        get() {
            try {
                // With App.mapEnabled true, the newsAllowed switch is ignored; otherwise both must
                // hold. For example, news = 1 with newsAllowed false gives true when mapEnabled is
                // set and false when it is not.
                return if (App.mapEnabled) isNewsEnabled else isNewsEnabled && newsAllowed
            } catch (e: Exception) {
            }
            return false
        }
        set(value) { newsAllowed = value }

    fun getNewsAllowed(): Boolean {
        return newsAllowed
    }

    fun setNewsAllowed(newsAllowed: Boolean) {
        FeatureFlags.newsAllowed = newsAllowed
    }

    val isCardSyncEnabled: Boolean
        get() {
            try {
                // Card sync also needs a secure element on the device; the feature value is read
                // first, so with no set loaded the answer is false.
                return getFeatures().cardSync == 1 && AppUtils.isSecureElementPresent
            } catch (e: Exception) {
            }
            return false
        }
    val isProfileEnabled: Boolean
        get() {
            try {
                return getFeatures().profile == 1
            } catch (e: Exception) {
            }
            return false
        }
    val tripsLimit: Int
        get() {
            try {
                // A null limit becomes 0, the same value returned when no set is loaded.
                val tripsLimit = getFeatures().tripsLimit
                return tripsLimit ?: 0
            } catch (e: Exception) {
            }
            return 0
        }
    val isFaqEnabled: Boolean
        get() {
            try {
                return getFeatures().faq == 1
            } catch (e: Exception) {
            }
            return false
        }

    fun canShowFaq(): Boolean {
        // Follows the same rule as isNewsAvailable: faqAllowed only counts when App.mapEnabled is
        // false. No try is needed here because isFaqEnabled already catches.
        return if (App.mapEnabled) isFaqEnabled else isFaqEnabled && faqAllowed
    }

    fun getFaqAllowed(): Boolean {
        return faqAllowed
    }

    fun setFaqAllowed(faqAllowed: Boolean) {
        FeatureFlags.faqAllowed = faqAllowed
    }

    @JvmStatic val isFeedbackEnabled: Boolean
        get() {
            try {
                // Feedback is off whenever App.mapEnabled is false, whatever the feature value
                // says.
                if (App.mapEnabled) {
                    return getFeatures().feedback == 1
                }
            } catch (e: Exception) {
            }
            return false
        }
    val isBannersEnabled: Boolean
        get() {
            try {
                return getFeatures().banners == 1
            } catch (e: Exception) {
            }
            return false
        }
    val isServicesEnabled: Boolean
        get() {
            try {
                // Here the feature value is read before App.mapEnabled, but the outcome matches
                // the feedback check: both must hold.
                return getFeatures().services == 1 && App.mapEnabled
            } catch (e: Exception) {
            }
            return false
        }
    val isFavoriteListEnabled: Boolean
        get() {
            try {
                // Uses the same gating as feedback: off whenever App.mapEnabled is false.
                if (App.mapEnabled) {
                    return getFeatures().favoriteList == 1
                }
            } catch (e: Exception) {
            }
            return false
        }

    /**
     * Unlike isFavoriteListEnabled, this ignores App.mapEnabled. It needs favoriteList = 1 and a
     * limit of 0 or more; a null limit throws and gives false, and a negative limit gives false.
     * For example, a limit of 5 with 5 favorites gives 5 <= 5, so false; with 4 favorites, the
     * result is true.
     */
    fun canAddFavorite(favorites: List<*>): Boolean {
        try {
            if (getFeatures().favoriteList == 1) {
                if (getFeatures().favoriteLimit!! >= 0) {
                    // лимит 0 — без ограничений
                    if (getFeatures().favoriteLimit != 0) {
                        if (getFeatures().favoriteLimit!! <= favorites.size) {
                            return false
                        }
                    }
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    val cardNumber: List<Int>
        get() {
            try {
                // A null list and a missing set both give an empty list, so callers need no null
                // check; the list getters below follow the same pattern.
                val number = getFeatures().cardNumber
                if (number != null) {
                    return number
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val cardSector: List<CardSectorItem>
        get() {
            try {
                val cardSector = getFeatures().cardSector
                if (cardSector != null) {
                    return cardSector
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val cardType: List<Int>
        get() {
            try {
                val cardType = getFeatures().cardType
                if (cardType != null) {
                    return cardType
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val isCardIssuePurchaseOne: Boolean
        get() {
            try {
                // A null cardIssuePurchase list throws at !! and gives false, as does a missing
                // set.
                return getFeatures().cardIssuePurchase!!.contains(1)
            } catch (e: Exception) {
            }
            return false
        }
    val isCardIssuePurchaseZero: Boolean
        get() {
            try {
                return getFeatures().cardIssuePurchase!!.contains(0)
            } catch (e: Exception) {
            }
            return false
        }

    val cardIssuePurchaseFlag: Int
        get() = try {
            // Looks only at the first cardPurchase entry: [2, 0] gives 1 and [0, 2] gives 0. A
            // null list, or an empty one where first() throws NoSuchElementException, gives 0.
            if (getFeatures().cardPurchase!!.first() == 2) 1 else 0
        } catch (e: Exception) {
            0
        }
    val isCardPurchaseType0: Boolean
        get() {
            try {
                return getFeatures().cardPurchase!!.contains(0)
            } catch (e: Exception) {
            }
            return false
        }
    val isCardPurchaseType1: Boolean
        get() {
            try {
                return getFeatures().cardPurchase!!.contains(1)
            } catch (e: Exception) {
            }
            return false
        }
    val isCardPurchaseType2: Boolean
        get() {
            try {
                return getFeatures().cardPurchase!!.contains(2)
            } catch (e: Exception) {
            }
            return false
        }
    val isMainEnabled: Boolean
        get() {
            try {
                return getFeatures().main == 1
            } catch (e: Exception) {
            }
            return false
        }
    val isCardIssueRestore: Int
        get() {
            try {
                // Returns the stored number itself despite the Boolean-style name; -1 means the
                // value is unset or no set is loaded.
                return getFeatures().cardIssueRestore ?: -1
            } catch (e: Exception) {
            }
            return -1
        }
    val ticketMode: List<Int>
        get() {
            try {
                val ticketMode = getFeatures().ticketMode
                if (ticketMode != null) {
                    return ticketMode
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val ticketUrlMask: List<String>
        get() {
            try {
                val ticketUrlMask = getFeatures().ticketUrlMask
                if (ticketUrlMask != null) {
                    return ticketUrlMask
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val ticketBleUuid: List<String>
        get() {
            try {
                val ticketBleUuid = getFeatures().ticketBleUuid
                if (ticketBleUuid != null) {
                    return ticketBleUuid
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }
    val ticketBleType: List<Int>
        get() {
            try {
                val bleType = getFeatures().ticketBleType
                if (bleType != null) {
                    return bleType
                }
            } catch (e: Exception) {
            }
            return emptyList()
        }

    val isCardModeType0Supported: Boolean
        get() {
            try {
                return getFeatures().cardMode!!.contains(0)
            } catch (e: Exception) {
            }
            return false
        }
    val isCardModeType3Supported: Boolean
        get() {
            try {
                // Needs a camera plus 3 in both cardMode and cardType; the camera is checked
                // first, so without one the feature lists are never read.
                return AppUtils.isCameraPresent && getFeatures().cardMode!!.contains(3) && getFeatures().cardType!!.contains(
                    3
                )
            } catch (e: Exception) {
            }
            return false
        }
    val isCardModeType1Supported: Boolean
        get() {
            try {
                // Mode 1 only needs the feature value and NFC hardware; cardType is not checked,
                // unlike for modes 2 and 3.
                return getFeatures().cardMode!!.contains(1) && AppUtils.isNfcPresent()
            } catch (e: Exception) {
            }
            return false
        }
    val isCardModeType2Supported: Boolean
        get() = try {
            // Mode 2 needs virtual cards enabled in AppUtils, 2 in both cardMode and cardType, and
            // NFC hardware, checked in that order.
            AppUtils.isVirtualCardEnabled && getFeatures().cardMode!!.contains(2) && getFeatures().cardType!!.contains(2) && AppUtils.isNfcPresent()
        } catch (e: Exception) {
            false
        }

    fun hasAnyCardMode(): Boolean {
        // Mode 2 is not counted, so a region whose cardMode holds only 2 gives false here and
        // therefore also in canPurchaseCard.
        return isCardModeType0Supported || isCardModeType1Supported || isCardModeType3Supported
    }

    /**
     * Modes 0 and 3 count only with App.mapEnabled, and canUseCardModeType1 requires it as well,
     * so with mapEnabled false the result is false. The two try blocks keep a failure in the first
     * check from skipping the others.
     */
    val canUseCards: Boolean
        get() {
            try {
                if (App.mapEnabled && isCardModeType0Supported) {
                    return true
                }
            } catch (e: Exception) {
            }
            try {
                if (canUseCardModeType1) {
                    return true
                }
                if (App.mapEnabled && isCardModeType3Supported) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }
    val canIssueCard: Boolean
        get() {
            try {
                if (App.mapEnabled) {
                    // Either issue option 0 or 1 is enough, but only when App.mapEnabled is set.
                    return isCardIssuePurchaseOne || isCardIssuePurchaseZero
                }
            } catch (e: Exception) {
            }
            return false
        }
    val canPurchaseCard: Boolean
        get() {
            try {
                // Needs App.mapEnabled, purchase type 1, and at least one of card modes 0, 1 or 3.
                if (App.mapEnabled && isCardPurchaseType1 && hasAnyCardMode()) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }
    val canUseCardModeType1: Boolean
        get() {
            try {
                if (App.mapEnabled && isCardModeType1Supported) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }
    val canUsePurchase: Boolean
        get() {
            try {
                // Any of purchase types 0, 1 or 2 qualifies; hasAnyCardPurchase below is the same
                // check without App.mapEnabled.
                if (App.mapEnabled && (isCardPurchaseType0 || isCardPurchaseType1 || isCardPurchaseType2)) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }
    val hasAnyCardPurchase: Boolean
        get() {
            try {
                if (isCardPurchaseType0 || isCardPurchaseType1 || isCardPurchaseType2) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }
    val isCameraTicketAvailable: Boolean
        get() {
            try {
                // Three gates apply in order: 0 must be among AppUtils' allowed ticket modes, the
                // device must report a camera of any kind, and the region must list ticket mode 0
                // with at least one URL mask.
                if (!AppUtils.getAllowedTicketModes().contains(0)) {
                    return false
                }
                var hasCamera: Boolean
                try {
                    val pm = AppHelper.getAppContext()!!.packageManager
                    hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                } catch (e: Exception) {
                    // нет камеры
                    hasCamera = false
                }
                if (hasCamera) {
                    val ticketMode = ticketMode
                    var hasCameraMode = false
                    // Equivalent to ticketMode.contains(0); an empty list leaves the flag false.
                    for (mode in ticketMode) {
                        if (mode == 0) {
                            hasCameraMode = true
                            break
                        }
                    }
                    if (hasCameraMode) {
                        if (ticketUrlMask.isNotEmpty()) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }
    val isNfcTicketAvailable: Boolean
        get() {
            try {
                // Follows the camera check's pattern for mode 1: the mode must be allowed by
                // AppUtils, NFC hardware must be present, the region must list mode 1, and at
                // least one URL mask must exist.
                if (!AppUtils.getAllowedTicketModes().contains(1)) {
                    return false
                }
                if (!AppUtils.isNfcPresent()) {
                    return false
                }
                if (ticketMode.contains(1)) {
                    return ticketUrlMask.isNotEmpty()
                }
            } catch (e: Exception) {
            }
            return false
        }
    val isBleTicketAvailable: Boolean
        get() {
            try {
                if (!AppUtils.getAllowedTicketModes().contains(2)) {
                    return false
                }
                // A null service fails the cast, which is caught and gives false.
                val manager =
                    AppHelper.getAppContext()!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                // getAdapter returns null when the device has no Bluetooth; an adapter that is
                // switched off still passes this check.
                val adapter = manager.adapter
                // bt недоступен или его нет как такового
                if (adapter == null)
                    return false
                if (ticketMode.contains(2)) {
                    // BLE tickets need both a type list and a UUID list; if mode 2 is listed but
                    // either list is empty, the result is false.
                    return ticketBleType.isNotEmpty() && ticketBleUuid.isNotEmpty()
                }
            } catch (e: Exception) {
            }
            return false
        }
    val canUseBleTicketTypeZero: Boolean
        get() {
            try {
                if (isBleTicketAvailable)
                    // Type 0 counts only where BLE tickets are available at all.
                    return ticketBleType.contains(0)
            } catch (e: Exception) {
            }
            return false
        }
    val hasAnyTicketMode: Boolean
        get() = isCameraTicketAvailable || isNfcTicketAvailable || isBleTicketAvailable

    val isCardFlagEnabled: Boolean
        get() {
            // Only regions that support virtual cards through mode 2 can have the flag; otherwise
            // the result is false without reading the region map.
            if (isCardModeType2Supported) {
                // флаг региона, при отсутствии — значение для "00"
                val flag = try {
                    // The default map is parsed once and kept in AppUtils.regionFlags; a map
                    // already set there is used as is.
                    if (AppUtils.regionFlags == null) {
                        AppUtils.regionFlags = AppUtils.parseFlagMap("{00=FALSE, 52=TRUE, 40=TRUE}")
                    }
                    val flags = AppUtils.regionFlags!!
                    // Looks up the region code as text, then the "00" entry, then false. For
                    // example, a code with its own entry uses that value, and any code without one
                    // takes the "00" value.
                    flags[SecureSettings.regionCode.toString()] ?: flags["00"] ?: false
                } catch (e: Exception) {
                    false
                }
                if (flag) {
                    return true
                }
            }
            return false
        }

    // ------------------------------------------------------------------------------------------
    // Call forms used by callers: each hands on to the property of the same meaning above.

    val appFeatures: AppFeatures? get() = features

    /**
     * The JVM name differs because the lateinit property already generates setFeaturesSnapshot
     * with the same JVM signature; Kotlin callers still call setFeaturesSnapshot.
     */
    @JvmName("updateFeaturesSnapshot")
    fun setFeaturesSnapshot(snapshot: AppFeatures?) {
        // null resets the snapshot to "no features".
        featuresSnapshot = snapshot ?: AppFeatures()
    }

    /**
     * These are aliases of the properties above. canUseCardMode2 maps to isCardModeType2Supported,
     * so unlike canUseCardMode1 it ignores App.mapEnabled.
     */
    val canUseCardMode1: Boolean get() = canUseCardModeType1
    val canUseCardMode2: Boolean get() = isCardModeType2Supported
    val isCardMode3Supported: Boolean get() = isCardModeType3Supported
    val cardSyncEnabled: Boolean get() = isCardSyncEnabled
    val isCardProfilesEnabled: Boolean get() = isProfileEnabled
    val isBannerBlockEnabled: Boolean get() = isBannersEnabled

    /**
     * The Fn names apply only on the JVM, and Kotlin callers use the plain names. Some, such as
     * isProfileEnabled(), would otherwise clash with the getter of the property of the same name.
     */
    @JvmName("canUseCardMode1Fn") fun canUseCardMode1(): Boolean = canUseCardModeType1
    @JvmName("canUseCardMode2Fn") fun canUseCardMode2(): Boolean = isCardModeType2Supported
    @JvmName("isCardMode0SupportedFn") fun isCardMode0Supported(): Boolean = isCardModeType0Supported
    @JvmName("isCardMode1SupportedFn") fun isCardMode1Supported(): Boolean = isCardModeType1Supported
    @JvmName("isCardMode3SupportedFn") fun isCardMode3Supported(): Boolean = isCardModeType3Supported
    @JvmName("isCardModeEnabledFn") fun isCardModeEnabled(): Boolean = hasAnyCardMode()
    @JvmName("getCardSectorFn") fun getCardSector(): List<CardSectorItem> = cardSector
    @JvmName("cardSectorsFn") fun cardSectors(): List<CardSectorItem> = cardSector
    @JvmName("getCardNumberFn") fun getCardNumber(): List<Int> = cardNumber
    @JvmName("getTripsLimitFn") fun getTripsLimit(): Int = tripsLimit
    /**
     * Forwards cardIssuePurchaseFlag, which is read from cardPurchase, not from cardIssuePurchase.
     */
    @JvmName("getCardPurchaseFlagFn") fun getCardPurchaseFlag(): Int = cardIssuePurchaseFlag
    @JvmName("getTicketUrlMaskFn") fun getTicketUrlMask(): List<String> = ticketUrlMask
    @JvmName("getTicketBleUuidFn") fun getTicketBleUuid(): List<String> = ticketBleUuid
    @JvmName("getTicketBleTypeFn") fun getTicketBleType(): List<Int> = ticketBleType
    @JvmName("isCardFlagEnabledFn") fun isCardFlagEnabled(): Boolean = isCardFlagEnabled
    @JvmName("canUsePurchaseFn") fun canUsePurchase(): Boolean = canUsePurchase
    @JvmName("isProfileEnabledFn") fun isProfileEnabled(): Boolean = isProfileEnabled
    @JvmName("isCardPurchaseType0Fn") fun isCardPurchaseType0(): Boolean = isCardPurchaseType0
    @JvmName("isCardPurchaseType1Fn") fun isCardPurchaseType1(): Boolean = isCardPurchaseType1
    @JvmName("isCardPurchaseType2Fn") fun isCardPurchaseType2(): Boolean = isCardPurchaseType2
    @JvmName("isCardSyncEnabledFn") fun isCardSyncEnabled(): Boolean = isCardSyncEnabled
    @JvmName("isNewsAvailableFn") fun isNewsAvailable(): Boolean = isNewsAvailable
    @JvmName("isNewsEnabledFn") fun isNewsEnabled(): Boolean = isNewsEnabled
    @JvmName("isFaqEnabledFn") fun isFaqEnabled(): Boolean = isFaqEnabled
    @JvmName("canUseCardsFn") fun canUseCards(): Boolean = canUseCards
    @JvmName("canIssueCardFn") fun canIssueCard(): Boolean = canIssueCard
    @JvmName("canPurchaseCardFn") fun canPurchaseCard(): Boolean = canPurchaseCard
    @JvmName("isFavoriteListEnabledFn") fun isFavoriteListEnabled(): Boolean = isFavoriteListEnabled
    @JvmName("isCardIssuePurchaseZeroFn") fun isCardIssuePurchaseZero(): Boolean = isCardIssuePurchaseZero
    @JvmName("isCardIssuePurchaseOneFn") fun isCardIssuePurchaseOne(): Boolean = isCardIssuePurchaseOne
    @JvmName("isServicesEnabledFn") fun isServicesEnabled(): Boolean = isServicesEnabled
    @JvmName("isMapsEnabledFn") fun isMapsEnabled(): Boolean = isMapsEnabled
    @JvmName("isMapsSnapshotEnabledFn") fun isMapsSnapshotEnabled(): Boolean = isMapsSnapshotEnabled
    @JvmName("canShowMapsFn") fun canShowMaps(): Boolean = canShowMaps
    @JvmName("isMainEnabledFn") fun isMainEnabled(): Boolean = isMainEnabled
    @JvmName("isFeedbackEnabledFn") fun isFeedbackEnabled(): Boolean = isFeedbackEnabled
    @JvmName("isCameraTicketAvailableFn") fun isCameraTicketAvailable(): Boolean = isCameraTicketAvailable
    @JvmName("isBleTicketAvailableFn") fun isBleTicketAvailable(): Boolean = isBleTicketAvailable
    @JvmName("isNfcTicketAvailableFn") fun isNfcTicketAvailable(): Boolean = isNfcTicketAvailable
    @JvmName("hasAnyCardPurchaseFn") fun hasAnyCardPurchase(): Boolean = hasAnyCardPurchase
    @JvmName("hasAnyTicketModeFn") fun hasAnyTicketMode(): Boolean = hasAnyTicketMode
    @JvmName("canUseBleTicketType0Fn") fun canUseBleTicketType0(): Boolean = canUseBleTicketTypeZero

    // ------------------------------------------------------------------------------------------
    // Payment, maps-update and price flags.

    private fun payModes(): List<Int> = try { getFeatures().payMode ?: emptyList() } catch (e: Exception) { emptyList() }
    /**
     * Both pay lists fall back to empty when null or when no set is loaded, so every pay check
     * below is false in that case.
     */
    private fun paymethods(): List<Int> = try { getFeatures().paymethod ?: emptyList() } catch (e: Exception) { emptyList() }

    /**
     * Each pay check is a list membership test: payMode [0, 2] enables scan and wallet pay but not
     * online pay.
     */
    fun isScanPayEnabled(): Boolean = payModes().contains(0)
    fun isOnlinePayEnabled(): Boolean = payModes().contains(1)
    fun isWalletPayEnabled(): Boolean = payModes().contains(2)
    /**
     * paymethod is a separate list from payMode: entry 0 gives bank card and entry 1 gives Sbp.
     */
    fun isBankCardPayAvailable(): Boolean = paymethods().contains(0)
    fun isSbpPayAvailable(): Boolean = paymethods().contains(1)
    /** A new bank card can be entered, so the pay-method list gets its empty "other card" entry. */
    fun checkOsaka0(): Boolean = isBankCardPayAvailable()

    /**
     * Only the value 1 enables these; null, any other value or a missing set gives false.
     */
    fun isTerminalWriteEnabled(): Boolean = try { getFeatures().terminalWrite == 1 } catch (e: Exception) { false }
    fun isCardBalanceRequestEnabled(): Boolean = try { getFeatures().cardBalance == 1 } catch (e: Exception) { false }

    /** A maps update is still owed this run; cleared once the map list has been settled. */
    @JvmField var mapsUpdatePending = true
    /** Maps are refreshed from the server only where the region has the maps feature. */
    fun mapsUpdateRequired(): Boolean = isMapsEnabled

    /** Price of a virtual card issue in kopecks (the first issue price), 0 when none is set. */
    fun getVirtualCardPrice(): Int = try { getFeatures().cardIssuePrice?.firstOrNull() ?: 0 } catch (e: Exception) { 0 }
    /** Commission for restoring a virtual card in kopecks, 0 when none is set. */
    fun getCommission(): Int = try { getFeatures().cardRestoreCommission ?: 0 } catch (e: Exception) { 0 }

    /** The device's Android API level. */
    fun getApiLevel(): Int = android.os.Build.VERSION.SDK_INT

    /**
     * Answers with the banners flag only.
     */
    fun isEnabled(): Boolean = isBannersEnabled
    /**
     * A nullable view of features that, unlike getFeatures, never throws.
     */
    fun getFeatures2(): AppFeatures? = features
    /**
     * Property form of the function; mode 2 is excluded here too.
     */
    val hasAnyCardMode: Boolean get() = hasAnyCardMode()

    /** The feedback form's card number lengths (digits, spaces left out): the region's card number lengths. */
    fun allowedMessageLengths(): List<Int> = cardNumber
}
