package app.sdk

import android.content.Context
import app.options.MapsInitOptions
import ru.brisarex.geo.mapssdk.ConfigResolver
import ru.brisarex.geo.mapssdk.MapViewConfig
import ru.brisarex.geo.mapssdk.mapGlobalConfig

/**
 * Starts the bundled map SDK: keeps the SDK key and the service addresses that map views read
 * (through app.core.MapViewOptions), the extra headers for the map requests, and the debug flag.
 */
object MapsInit {
    @Volatile
    var sdkApiKey: String = ""
        private set

    /** Address of the map page; null until a server is configured. */
    @Volatile
    var tilesBaseUrl: String? = null
        private set

    /** Base URL of the map API handed to the page; falls back to tilesBaseUrl. */
    @Volatile
    var apiBaseUrl: String? = null
        private set

    @Volatile
    var headers: Map<String, String> = emptyMap()
        private set

    @Volatile
    var isStarted: Boolean = false
        private set

    /**
     * @param apiBaseUrl map API root; null uses the page address
     * @param tilesBaseUrl map page address; null uses options.baseUrl
     * @param debug also enables web contents debugging when the app itself is not debuggable
     * @param headers extra HTTP headers for the map requests
     * @param onStarted called once the SDK state is set
     */
    @JvmStatic
    fun start(
        context: Context,
        apiKey: String,
        options: MapsInitOptions,
        apiBaseUrl: String?,
        tilesBaseUrl: String?,
        debug: Boolean,
        headers: Map<String, String>?,
        onStarted: (() -> Unit)?,
    ) {
        sdkApiKey = apiKey
        this.tilesBaseUrl = tilesBaseUrl ?: options.baseUrl
        this.apiBaseUrl = apiBaseUrl ?: this.tilesBaseUrl
        this.headers = headers.orEmpty()
        ConfigResolver.init(context.applicationInfo, debug)
        if (mapGlobalConfig.apiKey.isEmpty()) {
            // The map key is the SDK key until the app sets its own map configuration.
            mapGlobalConfig = MapViewConfig(apiKey, mapGlobalConfig.startOptions)
        }
        isStarted = true
        onStarted?.invoke()
    }
}
