/*
 * Hosts an embedded JavaScript map page and drives it from Kotlin. initialize subscribes to page
 * events, registers the bridge objects, loads the tiles base URL and reads MapController.js
 * through asyncRunner. On AllResourcesLoaded a CreateMap script runs, and once both that script
 * and the asset read have finished, the controller is injected. A MapLoad event, or any load
 * error, marks the view loaded and fires the ready callback once. Commands from runJsCommand are
 * merged into a queue that is evaluated one at a time only after loading, and isDestroyed silences
 * the callbacks after onDestroy.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.util.Base64
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import java.util.LinkedList
import java.util.Queue

import ru.brisarex.geo.data.WebError
import ru.brisarex.geo.mapssdk.ConfigResolver
import ru.brisarex.geo.mapssdk.DepsContainer
import ru.brisarex.geo.mapssdk.IMapView
import ru.brisarex.geo.mapssdk.IUrlResolver
import ru.brisarex.geo.mapssdk.getMapGlobalConfig
import ru.brisarex.geo.mapssdk.async.AsyncRunner
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.logger.Logger
import ru.brisarex.geo.mapssdk.map.event.AllResourcesLoaded
import ru.brisarex.geo.mapssdk.map.event.MapLoad
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.webview.header.AdditionalHeadersProvider
import ru.brisarex.geo.mapssdk.map.webview.js.CreateMap
import ru.brisarex.geo.mapssdk.map.webview.js.InitializeController
import ru.brisarex.geo.mapssdk.map.webview.js.JsLogger
import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand
import ru.brisarex.geo.mapssdk.map.webview.js.WebViewEventBus
import ru.brisarex.geo.mapssdk.map.webview.merge.MapCommandsMerger
import ru.brisarex.geo.mapssdk.map.webview.request.WebViewRequestRunner
import ru.brisarex.geo.mapssdk.map.webview.utils.AssetsReader

open class MapWebView : WebView {

    /**
     * Each lazy dependency comes from the parent's container and is forced with !!, so touching
     * one before this view has an IMapView parent throws.
     */
    private val asyncRunner: AsyncRunner by lazy { depsContainer()!!.getAsyncRunner() }
    private val assetReader: AssetsReader by lazy { depsContainer()!!.getAssetReader(context) }
    private val errorDispatcher: ErrorDispatcher by lazy { depsContainer()!!.getErrorDispatcher() }
    private val webViewEventBus: EventBus<MapViewEvent> by lazy { depsContainer()!!.getWebViewEventBus() }
    /**
     * Pending commands. MapCommandsMerger replaces the whole queue on each add, and runQueue takes
     * commands from the head.
     */
    private var queue: Queue<JsMapViewCommand> = LinkedList()
    internal open val logger: Logger by lazy { depsContainer()!!.getLogger(context) }
    private val jsLogger: JsLogger by lazy { JsLogger(logger) }
    private val headersProvider: AdditionalHeadersProvider by lazy { AdditionalHeadersProvider() }
    private val requestRunner: WebViewRequestRunner by lazy { depsContainer()!!.getWebViewRequestRunner() }
    private val mapCommandsReducer: MapCommandsMerger by lazy { MapCommandsMerger() }
    val schemeHandler: SchemeHandler by lazy { depsContainer()!!.getSchemeHandler() }

    /**
     * True while a queued script is being evaluated, so runJsCommand does not start a second
     * chain. It is cleared only when a callback finds the queue empty.
     */
    private var queueRunning: Boolean = false
    /**
     * Text of MapController.js. It is empty until the asset read succeeds, and emptied again after
     * injection so it is never sent twice.
     */
    private var controller: String = ""
    private var onMapReady: (() -> Unit)? = null
    /**
     * Set by MapLoad or by any load error. Until then runQueue does nothing and commands only
     * accumulate.
     */
    private var isLoaded: Boolean = false
    private var isMapCreated: Boolean = false
    private var isDestroyed: Boolean = false
    private val urlResolver: IUrlResolver

    constructor(context: Context, urlResolver: IUrlResolver) : super(context) {
        this.urlResolver = urlResolver
    }

    constructor(context: Context, attrs: AttributeSet, urlResolver: IUrlResolver) : super(
        context,
        attrs
    ) {
        this.urlResolver = urlResolver
    }

    /**
     * Null whenever the parent is not an IMapView, including before the view is attached.
     */
    internal fun depsContainer(): DepsContainer? = (parent as? IMapView)?.depsContainer()

    /**
     * Called from two places because the asset read and CreateMap can finish in either order.
     * Whichever finishes second finds the other's result ready and injects: a non-empty controller
     * here, or isMapCreated in the asset callback.
     */
    private fun initializeController() {
        if (controller.isNotEmpty()) {
            runJsSingleCommand(InitializeController(controller)) {
                if (isDestroyed) {
                    return@runJsSingleCommand
                }
                logger.log("InitializeController: $controller")
                controller = ""
            }
        }
    }

    /**
     * Error route to readiness. The ready callback fires at most once, and a later MapLoad finds
     * onMapReady already null.
     */
    private fun mapReadyWithError() {
        if (!isLoaded) {
            isLoaded = true
            onMapReady?.invoke()
            onMapReady = null
        }
    }

    private fun onMapEvent(event: MapViewEvent) {
        // The !isLoaded check keeps CreateMap from running once an error has already marked the
        // view loaded.
        if (event is AllResourcesLoaded && !isLoaded) {
            runJsSingleCommand(CreateMap(getMapGlobalConfig(), urlResolver.getApiBaseUrl())) {
                if (isDestroyed) {
                    return@runJsSingleCommand
                }
                isMapCreated = true
                initializeController()
            }
        } else if (event is MapLoad) {
            // Readiness is one-shot. The callback is cleared and the subscription dropped, so
            // later page events are not handled here, and runQueue then flushes commands queued
            // during loading.
            onMapReady?.invoke()
            onMapReady = null
            webViewEventBus.unsubscribe(this::onMapEvent)
            isLoaded = true
            runQueue()
            logger.log("onMapReady")
        }
    }

    // Enables WebView darkening when the system is in night mode
    private fun prepareDarkModeSettings() {
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkModeAvailable = currentNightMode == Configuration.UI_MODE_NIGHT_YES
        if (isDarkModeAvailable) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    WebSettingsCompat.setForceDarkStrategy(
                        settings,
                        WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
                    )
                }
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
                setBackgroundColor(Color.BLACK)
            }
        }
    }

    /**
     * Bypasses the queue and the isLoaded gate, which the setup scripts need because they run
     * before MapLoad. The callback runs before the command's own onResult, and neither runs after
     * destroy.
     */
    private fun runJsSingleCommand(command: JsMapViewCommand, callback: () -> Unit) {
        evaluateJavascript(command.script) {
            if (!isDestroyed) {
                callback.invoke()
                command.onResult?.invoke(it)
            }
        }
    }

    /**
     * Runs one command per call and starts the next from the evaluation callback, so scripts run
     * strictly in queue order without overlapping. With three queued commands, three nested
     * callbacks drain the queue, and the last one sets queueRunning back to false.
     */
    private fun runQueue() {
        if (!isLoaded) {
            return
        }
        val element = queue.poll()
        element ?: return
        queueRunning = true
        logger.log("runQueue, command: ${element.javaClass.name}")
        evaluateJavascript(element.script) {
            // After destroy the chain stops here, and queueRunning stays true.
            if (isDestroyed) {
                return@evaluateJavascript
            }
            element.onResult?.invoke(it)
            if (queue.isNotEmpty()) {
                runQueue()
            } else {
                queueRunning = false
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initialize(onMapReady: () -> Unit) {
        if (ConfigResolver.isDebugConfig()) {
            setWebContentsDebuggingEnabled(true)
        }
        // Subscribing before the page load starts lets onMapEvent receive the events of that load.
        webViewEventBus.subscribe(this::onMapEvent)
        settings.javaScriptEnabled = true

        prepareDarkModeSettings()

        // JavaScript interfaces become visible to a page only on a load that starts after they are
        // added. These are registered before loadUrl.
        addJavascriptInterface(webViewEventBus as WebViewEventBus, "MapsMessageHandler")
        addJavascriptInterface(jsLogger, "LoggerHandler")
        loadUrl(urlResolver.getTilesBaseUrl(), headersProvider.getHeaders())

        webViewClient = MapsWebViewClient()

        this.onMapReady = onMapReady

        // The second lambda receives the file text and the third receives a failure. A failure is
        // reported and leaves controller empty, so the controller is never injected.
        asyncRunner.runAsync({ assetReader.readFromFile("MapController.js") }, {
            if (isDestroyed) return@runAsync
            controller = it
            if (isMapCreated) {
                initializeController()
            }
        }, {
            errorDispatcher.reportError(WebError.CommonWebError(it))
            logger.logE("MapWebView: $it")
        })
    }

    /**
     * isDestroyed is set first so that pending script and client callbacks become no-ops. Then the
     * message bridge and the event subscription are removed and the runner is disposed.
     */
    open fun onDestroy() {
        isDestroyed = true
        removeJavascriptInterface("MapsMessageHandler")
        webViewEventBus.unsubscribe(this::onMapEvent)
        asyncRunner.dispose()
    }

    inner class MapsWebViewClient : WebViewClient() {

        /**
         * Replaces the failed content with a blank local page, passed in as base64 data.
         */
        private fun loadErrorPage(view: WebView) {
            val errorPage =
                "<html><body><div style=\"display: table; width: 100%; height: 100%\"><div style=\"display: table-cell; vertical-align: middle; height: 100px; border: 1px solid white\"></div></div></body></html>"
            view.loadData(
                Base64.encodeToString(errorPage.toByteArray(), Base64.NO_PADDING),
                "text/html",
                "base64"
            )
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            if (isDestroyed) {
                return
            }
            view?.let { loadErrorPage(it) }
            mapReadyWithError()
            errorDispatcher.reportError(
                WebError.WebResourceLoadingError(errorCode, description, failingUrl)
            )
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (isDestroyed) {
                return
            }
            // Only a main-frame HTTP failure ends loading. Failures on other frames are only
            // reported.
            if (request?.isForMainFrame == true) {
                mapReadyWithError()
            }
            errorDispatcher.reportError(WebError.HttpError(request, errorResponse))
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            if (isDestroyed) {
                return
            }
            mapReadyWithError()
            errorDispatcher.reportError(WebError.SslError(handler, error))
        }

        override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
            if (isDestroyed) {
                return
            }
            mapReadyWithError()
            errorDispatcher.reportError(WebError.TooManyRedirects(cancelMsg, continueMsg))
        }

        // Serves the SDK's own scheme locally, everything else through the request runner
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (isDestroyed) {
                return null
            }
            val urlStr = request?.url?.toString() ?: return null
            // Lets the base64 error page from loadErrorPage load directly instead of going through
            // the request runner.
            if (urlStr.contains("data:text/html;base64")) {
                return null
            } else if (urlStr.startsWith("mapssdk")) {
                val result = schemeHandler.createResponse(request.url)
                return result
            } else {
                return requestRunner.executeRequest(request)
            }
        }
    }

    fun runJsCommand(vararg command: JsMapViewCommand) {
        // Commands are merged one by one in argument order, and each merge result becomes the new
        // queue.
        command.forEach { queue = mapCommandsReducer.mergeCommands(queue, it) }

        // A running chain will pick up the new commands by itself. Before loading, runQueue
        // returns at once and the commands wait for MapLoad.
        if (queueRunning.not()) {
            runQueue()
        }
    }
}
