/*
 * Holds the process-wide state of the app in the companion of its Application class and runs the
 * process start-up. onCreate registers the Spongy Castle provider, publishes the instance and
 * makes a random control value; when Play services are missing, it also sets up RuStore push and
 * the map SDK. Other classes reach the context, the decrypted virtual cards, the card lock list
 * and the start-up flags through these static members, so they expect onCreate to have run first.
 * Card caches are guarded by synchronized blocks on lockHolder, userStore and lockedCards.
 * WorkManager gets its worker factory through workManagerConfiguration.
 */
package ru.cyvezo.transport

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.Configuration.Provider as ResultCallback
import app.dispatch.toCompassMode
import app.dispatch.toMapStyle
import app.core.AppHelper
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.mapconfig.MapConfigData
import app.options.MapsInitOptions
import app.sdk.MapsInit
import app.ui.map.LogoAlignmentId
import work.factory.WorkerFactoryImpl
import dagger.hilt.android.HiltAndroidApp
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.mapssdk.LogoConfig
import ru.brisarex.geo.mapssdk.MapStartOptions
import ru.brisarex.geo.mapssdk.MapViewConfig
import ru.brisarex.geo.mapssdk.mapGlobalConfig
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.virtualcard.VirtualCard
import ru.rustore.sdk.pushclient.RuStorePushClient
import storage.UserStore
import java.security.SecureRandom
import java.security.Security
import kotlin.random.asKotlinRandom
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * Hilt generates Hilt_App as the base class and injects fields such as workerFactory during
 * super.onCreate(), before the rest of onCreate runs.
 */
@HiltAndroidApp
class App : Hilt_App(), ResultCallback {

    companion object {
        var debugMode: Boolean = false
        var activityCount = 0
        var currentActivity: BaseActivity? = null

        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, as with
         * every lateinit here.
         */
        lateinit var packageLabel: String

        /**
         * Assigned in onCreate; every context accessor below goes through it and throws until
         * then.
         */
        lateinit var instance: App
        /**
         * Assigned in onCreate after the attempt to store it, so it is set even when that write
         * fails.
         */
        lateinit var ctrlMagic: String
        var startTimeMillis: Long = -1
        var firstRun = true
        var initialized = false
        var appVisible = false

        /**
         * The same object is exposed as helper and through getLockHolder; it holds the card cache
         * behind cacheCard and friends and is also the monitor onCardListUpdated locks on.
         */
        @JvmField val lockHolder = AppHelper(8)
        var analyticsEnabled = true
        var crashReportingEnabled = true
        @JvmField var mapEnabled = true

        /**
         * Both handlers post to the main thread's looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        private val uiHandler = Handler(Looper.getMainLooper())

        /**
         * Plain ArrayList and HashMap with no locking of their own, so code touching them from
         * several threads has to order that access itself.
         */
        val pendingCallbacks = ArrayList<String>()
        @JvmField val pendingRequests = ArrayList<Any>()
        val callbackMap = HashMap<Any, Any>()

        // Other names of the application object and its context.
        @JvmStatic @JvmName("appInstance")
        fun getInstance(): App = instance
        /**
         * This and the context accessors below are aliases that all resolve to instance or its
         * applicationContext.
         */
        val mInstance: App get() = instance
        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
        val appContext: Context @JvmName("appContextValue") get() = getAppContext()
        val context: Context @JvmName("contextValue") get() = getAppContext()
        @JvmStatic
        fun appContext(): Context = getAppContext()
        @JvmStatic
        fun context(): Context = getAppContext()
        @JvmStatic
        fun getContext(): Context = getAppContext()

        /** This run's control value (see onCreate). */
        val mMagic: String get() = ctrlMagic
        @JvmStatic
        fun getMagicKey(): String = ctrlMagic

        /** The decrypted virtual cards of this run, by vid; its lock orders access to them. */
        @JvmField val userStore = UserStore()
        /**
         * Reads userStore.cards on each access rather than keeping its own map.
         */
        val virtualCards: MutableMap<String, VirtualCard?> get() = userStore.cards
        /** Card data last applied by the card screen; cleared (under userStore) when another card is chosen. */
        @JvmField var cachedCardData: Any? = null

        @JvmField val helper: AppHelper = lockHolder
        @JvmStatic
        fun getLockHolder(): AppHelper = lockHolder

        val isMapEnabled: Boolean get() = mapEnabled
        val isMap: Boolean get() = mapEnabled

        @JvmStatic
        @JvmName("currentActivityValue")
        fun getCurrentActivity(): BaseActivity? = currentActivity
        @JvmStatic
        @JvmName("changeCurrentActivity")
        fun setCurrentActivity(activity: BaseActivity?) = AppHelper.setCurrentActivity(activity)

        /** Set by the splash once its startup checks have run. */
        @Volatile var isStartupCompleted = false
        /** The splash could not reach the server and the app went on with its stored data. */
        @Volatile var isInOfflineMode = false
        /**
         * Volatile so a write on one thread is seen by reads on others without taking a lock.
         */
        @Volatile var isCardOperationInProgress = false
        /** Time of the last FastPayActivity stop, -1 while it is shown. */
        @Volatile var lastStopTime: Long = -1L
        /** An operation the card screen has queued and not finished yet (read under the App lock). */
        @Volatile var pendingOperation: String? = null
        /** Vids locked for this run after repeated card errors. */
        private val lockedCards = HashSet<String>()

        /** True on the first start of this process, until the first banner load has run. */
        val firstLaunch: Boolean get() = firstRun
        val isAuthorized: Boolean get() = AppUtils.isAuthorized()
        /** The fast-pay screen is the current activity. */
        val isFastPayMode: Boolean get() = appVisible
        val isNetworkAvailable: Boolean get() = AppUtils.isNetworkAvailable()
        val isCardBalanceRequestCompanySupported: Boolean get() = FeatureFlags.isCardBalanceRequestEnabled()
        val isPlayServicesMissing: Boolean get() = AppHelper.isPlayServicesMissing()

        @JvmStatic
        fun isCardActivityOpen(): Boolean = AppHelper.isCardActivityOpen()
        @JvmStatic
        fun isRuStore(): Boolean = AppHelper.isRuStore()
        @JvmStatic
        fun isRustore(): Boolean = isRuStore()
        @JvmStatic
        fun updateCardWidgets() = AppHelper.updateCardWidgets()

        /**
         * These three delegate to lockHolder, keyed by vid.
         */
        @JvmStatic
        fun cacheCard(vid: String, card: VirtualCard?) = lockHolder.putVirtualCard(vid, card)
        @JvmStatic
        fun getCachedCard(vid: String): VirtualCard? = lockHolder.getVirtualCard(vid)
        @JvmStatic
        fun removeCachedCard(vid: String) = lockHolder.removeVirtualCard(vid)
        /** The stored card list changed: drop the decrypted cards and the applied card data. */
        @JvmStatic
        fun onCardListUpdated() {
            // The decrypted cards are cleared first and the applied card data second, each under
            // its own lock, and the widgets are refreshed only after both.
            synchronized(lockHolder) { virtualCards.clear() }
            synchronized(userStore) { cachedCardData = null }
            updateCardWidgets()
        }

        @JvmStatic
        fun lockCard(vid: String) {
            // Synchronized on the set itself; adding a vid that is already there changes nothing,
            // and no member removes entries, so a vid stays locked until the process ends.
            synchronized(lockedCards) { lockedCards.add(vid) }
        }
        @JvmStatic
        fun isCardLocked(vid: String): Boolean = synchronized(lockedCards) { lockedCards.contains(vid) }
    }

    /**
     * Must be injected before WorkManager asks for workManagerConfiguration, which reads it.
     */
    lateinit var workerFactory: WorkerFactoryImpl

    /** WorkManager builds its workers through the app's factory (WorkerFactoryImpl). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached so the secondary dex files are loaded
        // before other app classes are needed.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Position 1 puts the provider ahead of the others; CardService and CardStatusChecker
        // request "SC" by name for SHA-256 and AES, so they depend on this step.
        Security.insertProviderAt(BouncyCastleProvider(), 1)

        // Set early so the static accessors work for the rest of start-up.
        instance = this

        // The alphabet has 26 + 26 + 10 = 62 characters.
        val az = ('A'..'Z').toMutableList().also {
            it.addAll('a'..'z')
            it.addAll('0'..'9')
        }

        val serchRandom = SecureRandom().asKotlinRandom()
        // The length is drawn from 274 to 342 (the upper bound 343 is exclusive), and each
        // character is picked uniformly from the 62 by SecureRandom.
        val magic = List(serchRandom.nextInt(274, 343)) {
            az[serchRandom.nextInt(az.size)]
        }.joinToString("")

        try {
            // The value is written to "ctrl-magic" only when the PIN is not secure; commit()
            // writes synchronously, and CardService.restoreSecretKey later reads this same entry.
            if (!SecureSettings.isPinSecure()) {
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .edit().putString("ctrl-magic", magic).commit()
            }
        } catch (e: Exception) {
        }

        ctrlMagic = magic

        AppUtils.setup(baseContext)

        // Without Play services push comes through RuStore, whose client must be set up here.
        if (AppHelper.isPlayServicesMissing()) {
            RuStorePushClient.init(this, "YOUR_RUSTORE_PROJECT_ID")
        }

        // Uses the same check as the RuStore step, so push and maps are set up together or not at
        // all.
        if (AppHelper.isPlayServicesMissing()) {
            MapsInit.start(this@App, "YOUR_SDK_API_KEY", MapsInitOptions(null), null, null, false, null, null)

            val mapConfig = MapConfigData("YOUR_MAP_API_KEY")

            // The first start options take the center, zoom, style and compass mode from
            // MapConfigData.
            val latLon = LatLon(
                mapConfig.center.latitude, mapConfig.center.longitude
            )

            val style1 = mapConfig.style.toMapStyle()
            val style3 = mapConfig.compassMode.toCompassMode()

            mapGlobalConfig = MapViewConfig(
                mapConfig.apiKey,
                MapStartOptions(
                    latLon, mapConfig.zoom, style1, style3,
                )
            )

            // These values build the start options that replace the ones set just above.
            val lat = 0.0
            val lonLon = LatLon(
                lat, lat
            )
            val ic_cinema = app.maps.MapStyleId.DEFAULT
            val style2 = ic_cinema.toMapStyle()
            val style = 1.toCompassMode()

            val logoAlignmentId = LogoAlignmentId.BOTTOM_LEFT

            // Maps each of the four alignment ids one-to-one onto the SDK's alignment.
            val alignment = when (logoAlignmentId) {
                LogoAlignmentId.TOP_LEFT -> LogoConfig.Alignment.TopLeft
                LogoAlignmentId.TOP_RIGHT -> LogoConfig.Alignment.TopRight
                LogoAlignmentId.BOTTOM_LEFT -> LogoConfig.Alignment.BottomLeft
                LogoAlignmentId.BOTTOM_RIGHT -> LogoConfig.Alignment.BottomRight
            }

            val paddings = LogoConfig.AdditionalPaddings(
                0f, 0f
            )

            val logoConfig = LogoConfig(
                alignment,
                paddings,
            )

            val zoom: Float = 0.7f

            // Overwrites the startOptions built from MapConfigData, so the map starts at 0,0 with
            // zoom 0.7, the default style and a bottom-left logo with no extra padding, while the
            // API key from MapConfigData stays.
            mapGlobalConfig.startOptions =
                MapStartOptions(
                    lonLon,
                    zoom,
                    style2,
                    style,
                    logoConfig,
                )
        }

    }
}
