/*
 * Builds and hands out the map SDK's collaborators: the web-view map delegate, the map, compass,
 * zoom and my-location controllers, and the event buses, async runner, error dispatcher and
 * request runner they share. Shared objects sit behind lazy delegates and are created on first
 * read, so everything built by one container gets the same buses, dispatcher and runner. Most
 * other private getters build a fresh object on each read. Callbacks are posted through Handlers
 * on the main looper, while the async runner also gets one background thread. The map controller
 * and logger are cached in nullable fields, so the first call's arguments fix them for the
 * container's lifetime.
 */
package ru.brisarex.geo.mapssdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.async.AsyncRunner
import ru.brisarex.geo.mapssdk.async.AsyncRunnerImpl
import ru.brisarex.geo.mapssdk.compass.CompassController
import ru.brisarex.geo.mapssdk.compass.CompassViewController
import ru.brisarex.geo.mapssdk.compass.handlers.map.CompassMapHandlerSelector
import ru.brisarex.geo.mapssdk.compass.handlers.map.LiveArrowMapHandler
import ru.brisarex.geo.mapssdk.compass.handlers.map.LiveBackgroundMapHandler
import ru.brisarex.geo.mapssdk.compass.handlers.map.PairedMapHandler
import ru.brisarex.geo.mapssdk.compass.handlers.sensor.CompassSensorHandlerSelector
import ru.brisarex.geo.mapssdk.compass.handlers.sensor.LiveArrowSensorHandler
import ru.brisarex.geo.mapssdk.compass.handlers.sensor.LiveBackgroundSensorHandler
import ru.brisarex.geo.mapssdk.compass.handlers.sensor.PairedSensorHandler
import ru.brisarex.geo.mapssdk.compass.mode.ModeSwitcher
import ru.brisarex.geo.mapssdk.compass.mode.state.LiveArrowState
import ru.brisarex.geo.mapssdk.compass.mode.state.LiveBackgroundState
import ru.brisarex.geo.mapssdk.compass.mode.state.PairedState
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnController
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnControllerImpl
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnEventBus
import ru.brisarex.geo.mapssdk.currentlocation.marker.MyLocationMarker
import ru.brisarex.geo.mapssdk.currentlocation.marker.MyLocationMarkerImpl
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import ru.brisarex.geo.mapssdk.error.ErrorDispatcherImpl
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.eventbus.LocationEventBus
import ru.brisarex.geo.mapssdk.eventbus.OrientationEventBus
import ru.brisarex.geo.mapssdk.logger.Logger
import ru.brisarex.geo.mapssdk.logger.TimberLogger
import ru.brisarex.geo.mapssdk.map.MapController
import ru.brisarex.geo.mapssdk.map.MapViewController
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.MapViewEventConverter
import ru.brisarex.geo.mapssdk.map.webview.JsResultsConverter
import ru.brisarex.geo.mapssdk.map.webview.JsonCircleSourceAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.JsonFillLayerAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonGeojsonSourceAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonLineLayerAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonPolylineSourceAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonPropertiesMapAdapter
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter
import ru.brisarex.geo.mapssdk.map.webview.MapWebViewDelegate
import ru.brisarex.geo.mapssdk.map.webview.SchemeHandler
import ru.brisarex.geo.mapssdk.map.webview.SourcesAndLayersAdapter
import ru.brisarex.geo.mapssdk.map.webview.TypeJson
import ru.brisarex.geo.mapssdk.map.webview.header.AdditionalHeadersProvider
import ru.brisarex.geo.mapssdk.map.webview.js.WebViewEventBus
import ru.brisarex.geo.mapssdk.map.webview.request.WebViewRequestRunner
import ru.brisarex.geo.mapssdk.map.webview.utils.AssetsReader
import ru.brisarex.geo.mapssdk.map.webview.utils.MarkersToJsonConverter
import ru.brisarex.geo.mapssdk.map.webview.utils.base64converters.ByteArrayToBase64Converter
import ru.brisarex.geo.mapssdk.map.webview.utils.base64converters.MarkerImageToMapMarkerConverter
import ru.brisarex.geo.mapssdk.zoom.ZoomController
import ru.brisarex.geo.mapssdk.zoom.ZoomViewController

/**
 * Class with dependencies
 */
class DepsContainer {
    /**
     * These delegates use LazyThreadSafetyMode.NONE, so each yields one instance per container
     * only while first reads happen on a single thread. Two threads reading an uninitialized value
     * at once can each build an instance.
     */
    private val _webViewEventBusDelegate = lazy(LazyThreadSafetyMode.NONE) { WebViewEventBus(_jsonConverter, _adapter, _callbackHandler) }
    private val _orientationEventBusDelegate = lazy(LazyThreadSafetyMode.NONE) { OrientationEventBus(_callbackHandler) }
    private val _locationEventBusDelegate = lazy(LazyThreadSafetyMode.NONE) { LocationEventBus(_callbackHandler) }
    private val _myLocationBtnEventBusDelegate = lazy(LazyThreadSafetyMode.NONE) { MyLocationBtnEventBus(_callbackHandler) }
    /**
     * Gets the same location and button bus instances that getMapController and
     * getMyLocationMarker pass on, because all of them read the lazy delegates.
     */
    private val _myLocationBtnControllerDelegate = lazy(LazyThreadSafetyMode.NONE) { MyLocationBtnControllerImpl(_locationEventBus, _myLocationBtnEventBus) }
    /**
     * _modeSwitcher and both selectors build new objects on every read, but this lazy block is
     * their only reader, so the compass controller holds the only copies.
     */
    private val _compassControllerDelegate = lazy(LazyThreadSafetyMode.NONE) { CompassViewController(_myLocationBtnEventBus, _modeSwitcher, _compassMapHandlerSelector, _orientationEventBus, _sensorHandlerSelector) }
    /**
     * One worker thread, so work submitted through the async runner runs one task at a time, in
     * submission order.
     */
    private val _executorServiceDelegate = lazy(LazyThreadSafetyMode.NONE) { Executors.newSingleThreadExecutor() }
    private val _errorDispatcherDelegate = lazy(LazyThreadSafetyMode.NONE) { ErrorDispatcherImpl(_callbackHandler) }
    private val _asyncRunnerDelegate = lazy(LazyThreadSafetyMode.NONE) { AsyncRunnerImpl(_executorService, _callbackHandler) }
    /**
     * Unlike its neighbours, this uses the default synchronized lazy, so concurrent first reads
     * still produce a single provider, which every request runner then shares.
     */
    private val _headersProviderDelegate = lazy { AdditionalHeadersProvider() }
    /**
     * Set by the first getMapController call and never cleared.
     */
    private var mapController : MapController? = null
    /**
     * Set by the first getLogger call and never cleared.
     */
    private var logger: Logger? = null

    /**
     * Each call builds a new delegate and picks the constructor by whether set is null. Bus,
     * runner and dispatcher are the shared lazy instances. getImageConverter runs twice here, so
     * the delegate and its markers converter hold separate converters, each weakly referencing
     * context.
     */
    fun getMapViewDelegate(context: Context, set: AttributeSet?, urlResolver: IUrlResolver): MapViewDelegate =
        if (set != null)
            MapWebViewDelegate(context, set, _webViewEventBus,
                _asyncRunner, getImageConverter(context), _errorDispatcher, _propertiesMapAdapter, _sourcesAndLayersAdapter,
                getLogger(context), urlResolver, getMarkersToJsonConverter(context), _jsResultsConverter, _byteArrayToBase64Converter)
        else
            MapWebViewDelegate(context, _webViewEventBus,
                _asyncRunner, getImageConverter(context), _errorDispatcher, _propertiesMapAdapter, _sourcesAndLayersAdapter,
                getLogger(context), urlResolver, getMarkersToJsonConverter(context), _jsResultsConverter, _byteArrayToBase64Converter)

    fun getMyLocationBtnController() : MyLocationBtnController = _myLocationBtnController
    fun getCompassController() : CompassController = _compassController
    /**
     * Returns a new controller on every call, unlike the compass and button controllers, which are
     * shared.
     */
    fun getZoomController() : ZoomController = ZoomViewController()
    /**
     * Returns the cached controller whenever one exists and ignores mapView. For example, calling
     * with view A and then view B gives back the controller bound to A both times.
     */
    fun getMapController(mapView: MapViewDelegate) : MapController = mapController ?: run {
        MapViewController(mapView, _locationEventBus, _orientationEventBus, _errorDispatcher, getMyLocationMarker(mapView)).also { mapController = it }
    }

    private val _myLocationBtnEventBus: MyLocationBtnEventBus
        get() = _myLocationBtnEventBusDelegate.value

    private val _webViewEventBus: EventBus<MapViewEvent>
        get() = _webViewEventBusDelegate.value

    private val _locationEventBus: EventBus<MapLocation>
        get() = _locationEventBusDelegate.value

    private val _orientationEventBus: EventBus<Vector3>
        get() = _orientationEventBusDelegate.value

    private val _myLocationBtnController: MyLocationBtnController
        get() = _myLocationBtnControllerDelegate.value

    private val _compassController: CompassController
        get() = _compassControllerDelegate.value

    private val _errorDispatcher: ErrorDispatcher
        get() = _errorDispatcherDelegate.value

    private val _asyncRunner: AsyncRunner
        get() = _asyncRunnerDelegate.value

    private val _headersProvider: AdditionalHeadersProvider
        get() = _headersProviderDelegate.value

    /**
     * A new handler on every read, so each getSchemeHandler call gets its own instance.
     */
    private val _schemeHandler: SchemeHandler
        get() = SchemeHandler()

    /**
     * Each read builds a new runner around a new OkHttpClient with default settings. Only the
     * headers provider and error dispatcher are shared.
     */
    private val _webViewRequestRunner: WebViewRequestRunner
        get() = WebViewRequestRunner(OkHttpClient.Builder().build(), _headersProvider, _errorDispatcher)

    private val _jsonConverter: MapViewEventConverter<JsonEvent>
        get() = MapJsonEventConverter()

    /**
     * The fallback makes Moshi decode any type string TypeJson does not list as TypeJson.None, so
     * decoding does not throw on it. Each read builds the adapter anew.
     */
    private val _adapter: JsonAdapter<JsonEvent>
        get() = _moshi.newBuilder().add(TypeJson::class.java, EnumJsonAdapter.create(TypeJson::class.java).withUnknownFallback(TypeJson.None))
            .build()
            .adapter(JsonEvent::class.java)

    private val _propertiesMapAdapter: JsonPropertiesMapAdapter
        get() = JsonPropertiesMapAdapter(_moshi)

    /**
     * Registers the five source and layer adapters on a copy of a fresh Moshi, then wraps the
     * result. Nothing is shared between reads.
     */
    private val _sourcesAndLayersAdapter: SourcesAndLayersAdapter
        get() = _moshi.newBuilder()
            .add(JsonPolylineSourceAdapter())
            .add(JsonGeojsonSourceAdapter())
            .add(JsonCircleSourceAdapter())
            .add(JsonLineLayerAdapter())
            .add(JsonFillLayerAdapter())
            .build()
            .let { SourcesAndLayersAdapter(it) }

    /**
     * Builds a new default Moshi on every read, so each consumer in this class works from its own
     * instance.
     */
    private val _moshi : Moshi
        get() = Moshi.Builder().build()

    private val _executorService: ExecutorService
        get() = _executorServiceDelegate.value

    /**
     * A new Handler per read, but every one is bound to the main looper. Work posted through any
     * of them therefore runs on the main thread.
     */
    private val _callbackHandler: Handler
        get() = Handler(Looper.getMainLooper())

    /**
     * Creates new state objects on every read. Only the lazy compass controller block reads it.
     */
    private val _modeSwitcher: ModeSwitcher
        get() = ModeSwitcher(_liveArrowState, _liveBackgroundState, _pairedState)

    private val _compassMapHandlerSelector
        get() = CompassMapHandlerSelector(_LiveArrowMapHandler, _LiveBackgroundMapHandler, _pairedMapHandler)

    private val _sensorHandlerSelector
        get() = CompassSensorHandlerSelector(_liveArrowSensorHandler, _liveBackgroundSensorHandler, _pairedSensorHandler)

    private val _liveArrowState: LiveArrowState
        get() = LiveArrowState()

    /**
     * The map and sensor handler getters return object declarations, so the same instance is
     * shared process-wide. The state getters, by contrast, construct new ones.
     */
    private val _LiveArrowMapHandler: LiveArrowMapHandler
        get() = LiveArrowMapHandler

    private val _liveArrowSensorHandler: LiveArrowSensorHandler
        get() = LiveArrowSensorHandler

    private val _pairedState: PairedState
        get() = PairedState()

    private val _pairedMapHandler: PairedMapHandler
        get() = PairedMapHandler

    private val _pairedSensorHandler: PairedSensorHandler
        get() = PairedSensorHandler

    private val _liveBackgroundState: LiveBackgroundState
        get() = LiveBackgroundState()

    private val _LiveBackgroundMapHandler: LiveBackgroundMapHandler
        get() = LiveBackgroundMapHandler

    private val _liveBackgroundSensorHandler: LiveBackgroundSensorHandler
        get() = LiveBackgroundSensorHandler

    /**
     * The WeakReference alone does not keep the context from being garbage collected.
     */
    private fun getImageConverter(context: Context) : MarkerImageToMapMarkerConverter
            = MarkerImageToMapMarkerConverter(WeakReference(context))

    private val _jsResultsConverter: JsResultsConverter
        get() = JsResultsConverter(_moshi)

    /**
     * Gets its own image converter and Moshi, separate from the ones passed alongside it to the
     * delegate.
     */
    private fun getMarkersToJsonConverter(context: Context) : MarkersToJsonConverter
            = MarkersToJsonConverter(_moshi, getImageConverter(context))

    private val _byteArrayToBase64Converter
        get() = ByteArrayToBase64Converter()

    /**
     * Returns the shared lazy dispatcher, the same one every delegate and controller built here
     * received.
     */
    internal fun getErrorDispatcher() : ErrorDispatcher = _errorDispatcher
    /**
     * A new runner and HTTP client per call. See _webViewRequestRunner.
     */
    internal fun getWebViewRequestRunner() : WebViewRequestRunner = _webViewRequestRunner
    internal fun getWebViewEventBus() : EventBus<MapViewEvent> = _webViewEventBus
    internal fun getSchemeHandler() : SchemeHandler = _schemeHandler
    internal fun getAsyncRunner() : AsyncRunner = _asyncRunner
    /**
     * A new reader per call, reporting through the shared error dispatcher.
     */
    internal fun getAssetReader(context: Context) = AssetsReader(context, _errorDispatcher)
    /**
     * Caches the first TimberLogger. Later calls ignore their context and return the logger built
     * from the first one.
     */
    internal fun getLogger(context: Context): Logger = logger ?: run { TimberLogger(context).also { logger = it } }
    
    /**
     * Builds a new marker per call. It shares the button, location and orientation buses with the
     * controllers this container hands out.
     */
    private fun getMyLocationMarker(map : MapViewDelegate) : MyLocationMarker
            = MyLocationMarkerImpl(_myLocationBtnEventBus, _locationEventBus, map, _orientationEventBus)
}
