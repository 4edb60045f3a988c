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
import java.security.SecureRandom
import java.security.Security
import kotlin.random.asKotlinRandom
import org.spongycastle.jce.provider.BouncyCastleProvider

@HiltAndroidApp
class App : Hilt_App(), ResultCallback {

    companion object {
        var debugMode: Boolean = false
        var activityCount = 0
        var currentActivity: BaseActivity? = null

        lateinit var packageLabel: String

        lateinit var instance: App
        lateinit var ctrlMagic: String
        var startTimeMillis: Long = -1
        var firstRun = true
        var initialized = false
        var appVisible = false

        val lockHolder = AppHelper(8)
        var analyticsEnabled = true
        var crashReportingEnabled = true
        var mapEnabled = true

        private val mainHandler = Handler(Looper.getMainLooper())
        private val uiHandler = Handler(Looper.getMainLooper())

        val pendingCallbacks = ArrayList<Runnable>()
        val pendingRequests = ArrayList<Any>()
        val callbackMap = HashMap<Any, Any>()
    }

    lateinit var workerFactory: WorkerFactoryImpl

    /** WorkManager builds its workers through the app's factory (WorkerFactoryImpl). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate runs, so classes that live outside the
        // primary dex can be loaded from onCreate on.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Position 1 puts this provider ahead of all others. It registers under the name "SC",
        // which the MessageDigest and Cipher lookups elsewhere request by name.
        Security.insertProviderAt(BouncyCastleProvider(), 1)

        // Set first, so everything below can already read App.instance.
        instance = this

        // A 62-character alphabet: A–Z, a–z, 0–9.
        val az = ('A'..'Z').toMutableList().also {
            it.addAll('a'..'z')
            it.addAll('0'..'9')
        }

        val serchRandom = SecureRandom().asKotlinRandom()
        // The upper bound of nextInt is exclusive, so the length is 274..342 characters, each
        // picked uniformly from the 62.
        val magic = List(serchRandom.nextInt(274, 343)) {
            az[serchRandom.nextInt(az.size)]
        }.joinToString("")

        try {
            // The value is persisted only while the PIN is not secure. commit() writes
            // synchronously, and a failed write is ignored.
            if (!SecureSettings.isPinSecure()) {
                AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .edit().putString("ctrl-magic", magic).commit()
            }
        } catch (e: Exception) {
        }

        // The in-memory value is always this run's value, even when the write above was skipped or
        // threw.
        ctrlMagic = magic

        AppUtils.setup(baseContext)

        // The map SDK is configured only on this branch.
        if (AppHelper.isPlayServicesMissing()) {
            MapsInit.start(this@App, "YOUR_SDK_API_KEY", MapsInitOptions(null), null, null, false, null, null)

            val mapConfig = MapConfigData("YOUR_MAP_API_KEY")

            val latLon = LatLon(
                mapConfig.center.latitude, mapConfig.center.longitude
            )

            val style1 = mapConfig.style.toMapStyle()
            val style3 = mapConfig.compassMode.toCompassMode()

            // The start options given here are replaced further down, so only the API key from
            // mapConfig stays in effect.
            mapGlobalConfig = MapViewConfig(
                mapConfig.apiKey,
                MapStartOptions(
                    latLon, mapConfig.zoom, style1, style3,
                )
            )

            // The map starts at latitude 0, longitude 0 with zoom 0.7.
            val lat = 0.0
            val lonLon = LatLon(
                lat, lat
            )
            val ic_cinema = app.maps.MapStyleId.DEFAULT
            val style2 = ic_cinema.toMapStyle()
            val style = 1.toCompassMode()

            val logoAlignmentId = LogoAlignmentId.BOTTOM_LEFT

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
