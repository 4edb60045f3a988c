/*
 * Runs an interactive map inside a web view: camera, marker, layer, source and cluster calls
 * become JS commands sent through runJsCommand, and page events come back over webViewEventBus.
 * onMapEvent handles each incoming event in three steps: it caches the latest Move, Zoom and
 * Rotate for the read-only getters, re-sends stored sources, layers and clusters after a style
 * reload, and then fans the event out to the external listeners keyed by MapEventListener. Costly
 * conversions (marker images, JSON plus base64) run on asyncRunner, whose success callback sends
 * the command and whose failure callback reports to errorDispatcher and logger. Marker images are
 * registered with schemeHandler, and the index it returns is what the page receives. onCreate must
 * run before touch events arrive or any event listener fires, because it assigns the gesture
 * detector and subscribes to the event bus.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat

import ru.brisarex.geo.data.BitmapSrc
import ru.brisarex.geo.data.Cluster
import ru.brisarex.geo.data.ImageAlignment
import ru.brisarex.geo.data.ImageSrcValue
import ru.brisarex.geo.data.InternalMapError
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.MapBounds
import ru.brisarex.geo.data.MapCameraOptions
import ru.brisarex.geo.data.MapCommonEvent
import ru.brisarex.geo.data.MapEventType
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapStyle
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.MarkerImage
import ru.brisarex.geo.data.PresetSrc
import ru.brisarex.geo.data.ResourceSrc
import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.data.layers.CircleSource
import ru.brisarex.geo.data.layers.GeojsonSource
import ru.brisarex.geo.data.layers.Layer
import ru.brisarex.geo.data.layers.MapDataSource
import ru.brisarex.geo.data.layers.PolylineSource
import ru.brisarex.geo.mapssdk.IUrlResolver
import ru.brisarex.geo.mapssdk.getMapGlobalConfig
import ru.brisarex.geo.mapssdk.async.AsyncRunner
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.logger.Logger
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.ZoomState
import ru.brisarex.geo.mapssdk.map.event.AllResourcesLoaded
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Move
import ru.brisarex.geo.mapssdk.map.event.Rotate
import ru.brisarex.geo.mapssdk.map.event.StyleLoaded
import ru.brisarex.geo.mapssdk.map.event.Zoom
import ru.brisarex.geo.mapssdk.map.webview.js.AddCircleSource
import ru.brisarex.geo.mapssdk.map.webview.js.AddCluster
import ru.brisarex.geo.mapssdk.map.webview.js.AddGeojsonSource
import ru.brisarex.geo.mapssdk.map.webview.js.AddLayer
import ru.brisarex.geo.mapssdk.map.webview.js.AddMarker
import ru.brisarex.geo.mapssdk.map.webview.js.AddPolylineSource
import ru.brisarex.geo.mapssdk.map.webview.js.AddSourcesAndLayers
import ru.brisarex.geo.mapssdk.map.webview.js.ChangeStyle
import ru.brisarex.geo.mapssdk.map.webview.js.EnableDragPan
import ru.brisarex.geo.mapssdk.map.webview.js.EnableZoomRotate
import ru.brisarex.geo.mapssdk.map.webview.js.FitBounds
import ru.brisarex.geo.mapssdk.map.webview.js.FlyTo
import ru.brisarex.geo.mapssdk.map.webview.js.GetCoordinates
import ru.brisarex.geo.mapssdk.map.webview.js.GetScreenCoordinates
import ru.brisarex.geo.mapssdk.map.webview.js.HidePopUp
import ru.brisarex.geo.mapssdk.map.webview.js.MapLongTap
import ru.brisarex.geo.mapssdk.map.webview.js.MoveMarker
import ru.brisarex.geo.mapssdk.map.webview.js.RemoveAllMarkers
import ru.brisarex.geo.mapssdk.map.webview.js.RemoveCluster
import ru.brisarex.geo.mapssdk.map.webview.js.RemoveLayer
import ru.brisarex.geo.mapssdk.map.webview.js.RemoveMarker
import ru.brisarex.geo.mapssdk.map.webview.js.RemoveSource
import ru.brisarex.geo.mapssdk.map.webview.js.SetBearing
import ru.brisarex.geo.mapssdk.map.webview.js.SetCurrentLocation
import ru.brisarex.geo.mapssdk.map.webview.js.SetCurrentLocationHidden
import ru.brisarex.geo.mapssdk.map.webview.js.SetCurrentLocationImage
import ru.brisarex.geo.mapssdk.map.webview.js.SetDriveMode
import ru.brisarex.geo.mapssdk.map.webview.js.SetFollowBearing
import ru.brisarex.geo.mapssdk.map.webview.js.SetFollowLocation
import ru.brisarex.geo.mapssdk.map.webview.js.SetMinMaxZoomLevel
import ru.brisarex.geo.mapssdk.map.webview.js.SetNextPadding
import ru.brisarex.geo.mapssdk.map.webview.js.SetPadding
import ru.brisarex.geo.mapssdk.map.webview.js.SetZoom
import ru.brisarex.geo.mapssdk.map.webview.js.ShowPopUp
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomIn
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomOut
import ru.brisarex.geo.mapssdk.map.webview.utils.MarkersToJsonConverter
import ru.brisarex.geo.mapssdk.map.webview.utils.base64converters.ByteArrayToBase64Converter
import ru.brisarex.geo.mapssdk.map.webview.utils.base64converters.MarkerImageToMapMarkerConverter

/**
 * Keeps a local mirror of what has been sent to the page (sources, layers, clusters, style, follow
 * flags, location colour) so that repeated calls can be skipped and content can be restored after
 * a style change.
 */
@SuppressLint("ViewConstructor")
internal class MapWebViewDelegate : MapWebView, MapViewDelegate {
    /**
     * Set to true on the first AllResourcesLoaded event and never reset in this class; StyleLoaded
     * events replay stored content only while this is true.
     */
    private var allResourcesLoaded: Boolean = false
    /**
     * The last location sent to the page; setCurrentLocation compares against it with == and sends
     * nothing when the new location is equal.
     */
    private var currentLocation: MapLocation? = null

    /**
     * Assigned in onCreate; onTouchEvent reads it, so a touch delivered before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detector: GestureDetectorCompat

    /**
     * Both follow flags start false and only a change sends a command, so a first call with false
     * sends nothing to the page.
     */
    private var isFollowBearing: Boolean = false
    private var isFollowLocation: Boolean = false

    /**
     * Becomes true in setMyPositionIcon and is never set back to false here;
     * setCurrentLocationHidden does not touch it.
     */
    private var myPositionVisible = false
    /**
     * These two flags mirror the last value passed to enableZoomRotate and enableDragPan; they
     * start true and are never read back from the page.
     */
    private var _isZoomRotateEnabled: Boolean = true
    private var _isDragPanEnabled: Boolean = true

    /**
     * Holds only sources the page has confirmed through the onResult callback; StyleLoaded replays
     * them. A CircleSource is stored as the GeojsonSource built from the page's reply.
     */
    private val mapDataSources: MutableList<MapDataSource> = mutableListOf()
    /**
     * Layers are added here before their command is sent; removeLayer and removeSource take them
     * out again.
     */
    private val mapLayers: MutableList<Layer> = mutableListOf()
    /**
     * Used for three things: replay after a style reload, resolving a cluster click to a Cluster,
     * and releasing marker images in removeCluster.
     */
    private val clusters: MutableList<Cluster> = mutableListOf()

    /**
     * Replaced with a modified copy on each Move, Zoom or Rotate, so every field holds the newest
     * event of its kind and stays null until that kind first arrives.
     */
    private var lastEventsHolder: LastMapEventsHolder = LastMapEventsHolder()

    /**
     * Compared in changeStyle so that asking again for the current style sends no command.
     */
    private var currentStyle: MapStyle = getMapGlobalConfig().startOptions.style

    /**
     * The fallback for the zoom getter until the first Zoom event arrives.
     */
    private val startZoomLvl: Double = getMapGlobalConfig().startOptions.zoomLevel.toDouble()

    /**
     * The colour sent with SetCurrentLocationImage, both on a colour change and in
     * setMyPositionIcon.
     */
    private var currentLocationBaseColorHex = DEFAULT_LOCATION_COLOR

    /**
     * One callback per key: setting a listener again for the same key replaces the earlier one,
     * and removing an absent key does nothing.
     */
    private val externalListeners: MutableMap<MapEventListener, (MapViewEvent) -> Unit> =
        mutableMapOf()

    private val webViewEventBus: EventBus<MapViewEvent>

    private val asyncRunner: AsyncRunner

    private val imageConverter: MarkerImageToMapMarkerConverter

    private val errorDispatcher: ErrorDispatcher

    private val propertiesMapAdapter: JsonPropertiesMapAdapter

    private val sourcesAndLayersAdapter: SourcesAndLayersAdapter

    private val markersToJsonConverter: MarkersToJsonConverter

    override val logger: Logger

    /**
     * An immutable snapshot of the latest camera events; onMapEvent never mutates it and swaps in
     * copies instead.
     */
    data class LastMapEventsHolder(
        val move: Move? = null,
        val zoom: Zoom? = null,
        val rotate: Rotate? = null,
    )

    /**
     * Each object is a single slot in externalListeners, so there is at most one external callback
     * of each kind at a time.
     */
    sealed class MapEventListener {
        object MapClick : MapEventListener()
        object MapLongClick : MapEventListener()
        object ClusterClick : MapEventListener()
        object MarkerClick : MapEventListener()
        object Zoom : MapEventListener()
        object MapMove : MapEventListener()
        object CommonEventListener : MapEventListener()
    }
    private val jsResultsConverter: JsResultsConverter

    private val byteArrayToBase64Converter: ByteArrayToBase64Converter


    /**
     * Only stores the dependencies; no event subscription or gesture handling exists until
     * onCreate runs.
     */
    constructor(
        context: Context,
        webViewEventBus: EventBus<MapViewEvent>,
        asyncRunner: AsyncRunner,
        imageConverter: MarkerImageToMapMarkerConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger,
        urlResolver: IUrlResolver,
        markersToJsonConverter: MarkersToJsonConverter,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayToBase64Converter,
    ) : super(context, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.logger = logger
        this.markersToJsonConverter = markersToJsonConverter
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }

    /**
     * Same as the constructor above, but also passes the XML AttributeSet to the parent web view.
     */
    constructor(
        context: Context,
        attrs: AttributeSet,
        webViewEventBus: EventBus<MapViewEvent>,
        asyncRunner: AsyncRunner,
        imageConverter: MarkerImageToMapMarkerConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger,
        urlResolver: IUrlResolver,
        markersToJsonConverter: MarkersToJsonConverter,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayToBase64Converter,
    ) : super(context, attrs, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.markersToJsonConverter = markersToJsonConverter
        this.logger = logger
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }

    /**
     * Hands onMapReady to initialize, enables long clicks, subscribes onMapEvent to the bus, and
     * only then builds the gesture detector that turns long presses into MapLongTap commands.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(onMapReady: () -> Unit) {
        initialize(onMapReady)

        this.isLongClickable = true
        // This subscription is what feeds onMapEvent; without it the getters stay at their
        // defaults and no external listener ever fires.
        this.webViewEventBus.subscribe(::onMapEvent)

        // A long press at x = 300 px on a 3.0-density screen becomes 100.0 in the ScreenLocation,
        // so the page receives density-independent units rather than raw pixels.
        val density: Float = context.resources.displayMetrics.density

        detector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                runJsCommand(
                    MapLongTap(ScreenLocation(
                        e.x.toDouble() / density,
                        e.y.toDouble() / density
                    ))
                )
            }
        })
    }

    /**
     * Disposes asyncRunner before the parent's teardown runs.
     */
    override fun onDestroy() {
        asyncRunner.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The detector sees each event first. The parent's handling is skipped only when the detector
     * reports the event as consumed, so ordinary taps and pans still reach the web page.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (detector.onTouchEvent(event)) true else super.onTouchEvent(event)
    }

    /**
     * The cache update runs before the external callbacks, so a listener that reads zoom,
     * mapBounds or bearing during its callback already sees the event it is handling.
     */
    @SuppressLint("NewApi")
    private fun onMapEvent(event: MapViewEvent) {
        // For example, a Zoom event with zoom 12.5 replaces only the zoom field; the stored move
        // and rotate events stay as they were.
        this.lastEventsHolder = when (event) {
            is Move -> lastEventsHolder.copy(move = event)
            is Rotate -> lastEventsHolder.copy(rotate = event)
            is Zoom -> lastEventsHolder.copy(zoom = event)
            else -> lastEventsHolder
        }

        when (event) {
            is AllResourcesLoaded -> {
                this.allResourcesLoaded = true
            }

            is StyleLoaded -> {
                if (this.allResourcesLoaded) {
                    // Replay happens when both layers and sources are stored, or when any cluster
                    // is stored; stored sources with no stored layers are not re-sent. Sources go
                    // first because layers refer to them by sourceId.
                    if ((this.mapLayers.isNotEmpty() && this.mapDataSources.isNotEmpty()) || this.clusters.isNotEmpty()) {
                        for (source in mapDataSources) {
                            // Called without onSourceAdded, so the no-op default applies and the
                            // replayed source is not appended to mapDataSources a second time.
                            this.addMapDataSourceToMap(source)
                        }
                        for (layer in mapLayers) {
                            // Uses addLayerToMap rather than addLayer so that mapLayers does not
                            // grow on every replay.
                            this.addLayerToMap(layer)
                        }
                        for (cluster in clusters) {
                            // Uses addClusterToMap rather than addCluster for the same reason: the
                            // clusters list is not duplicated.
                            this.addClusterToMap(cluster)
                        }
                    }
                }
            }

            else -> {
            }
        }

        // iterate over a copy so listeners may be added or removed from a callback
        externalListeners.toMap().forEach { (_, callback) ->
            callback.invoke(event)
        }
    }

    private fun removeListener(listener: MapEventListener) {
        externalListeners.remove(listener)
    }

    override fun hidePopUp(markerId: String) {
        runJsCommand(HidePopUp(
            markerId = markerId,
        ))
    }

    override val isDragPanEnabled: Boolean get() {
        return _isDragPanEnabled
    }

    override val isZoomRotateEnabled: Boolean get() {
        return _isZoomRotateEnabled
    }

    /**
     * Removing this listener does not affect the other listener slots.
     */
    override fun removeMapCommonEventsListener() {
        removeListener(MapEventListener.CommonEventListener)
    }

    /**
     * Drops internal lifecycle and query events (None, AllResourcesLoaded, StyleLoaded, MapLoad,
     * GetCoordinates) and turns every other event into a flat MapCommonEvent.
     */
    override fun setMapCommonEventsListener(listener: (MapCommonEvent) -> Unit) {
        externalListeners[MapEventListener.CommonEventListener] = { event ->
            if (
                event !is ru.brisarex.geo.mapssdk.map.event.None &&
                event !is AllResourcesLoaded &&
                event !is StyleLoaded &&
                event !is ru.brisarex.geo.mapssdk.map.event.MapLoad &&
                event !is ru.brisarex.geo.mapssdk.map.event.GetCoordinates
            ) {
                // Each field is filled only from the event kind that carries it, and is null
                // otherwise. For example, a ZoomEnd with zoom 14.0 yields type ZoomEnd, zoom 14.0
                // and its scale, while bearing, position, bounds, markerId and screen are null.
                listener.invoke(
                    MapCommonEvent(
                        userInitiated = event.userInitiated,
                        type = when (event) {
                            is Move -> {
                                // Inside each camera family the start and end subtypes are told
                                // apart first; any other event of that family maps to the plain
                                // Move, Rotate or Zoom type.
                                when (event) {
                                    is ru.brisarex.geo.mapssdk.map.event.MoveStart -> MapEventType.MoveStart
                                    is ru.brisarex.geo.mapssdk.map.event.MoveEnd -> MapEventType.MoveEnd
                                    else -> MapEventType.Move
                                }
                            }
                            is ru.brisarex.geo.mapssdk.map.event.OnClusterClicked -> MapEventType.OnClusterClicked
                            is ru.brisarex.geo.mapssdk.map.event.OnMapClicked -> MapEventType.OnMapClicked
                            is ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked -> MapEventType.OnMapLongClicked
                            is ru.brisarex.geo.mapssdk.map.event.OnMarkerClicked -> MapEventType.OnMarkerClicked
                            is Rotate -> {
                                when (event) {
                                    is ru.brisarex.geo.mapssdk.map.event.RotateStart -> MapEventType.RotateStart
                                    is ru.brisarex.geo.mapssdk.map.event.RotateEnd -> MapEventType.RotateEnd
                                    else -> MapEventType.Rotate
                                }
                            }
                            is Zoom -> {
                                when (event) {
                                    is ru.brisarex.geo.mapssdk.map.event.ZoomStart -> MapEventType.ZoomStart
                                    is ru.brisarex.geo.mapssdk.map.event.ZoomEnd -> MapEventType.ZoomEnd
                                    else -> MapEventType.Zoom
                                }
                            }
                            else -> MapEventType.None
                        },
                        zoom = (event as? Zoom)?.zoom,
                        bearing = (event as? Rotate)?.bearing,
                        position = when (event) {
                            is ru.brisarex.geo.mapssdk.map.event.OnMapClicked -> LatLon(
                                event.lat,
                                event.lon
                            )

                            is ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked -> LatLon(
                                event.lat,
                                event.lon
                            )

                            else -> null
                        },
                        bounds = (event as? Move)?.mapBounds,
                        markerId = (event as? ru.brisarex.geo.mapssdk.map.event.OnMarkerClicked)?.markerId,
                        screen = (event as? ru.brisarex.geo.mapssdk.map.event.OnMapClicked)?.screenLocation
                            ?: (event as? ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked)?.screenLocation,
                        scale = (event as? Zoom)?.scale
                    )
                )
            }
        }
    }

    override fun removeMarkerClickListener() {
        removeListener(MapEventListener.MarkerClick)
    }

    /**
     * Fires only for OnMarkerClicked; both callback arguments receive the event's markerId.
     */
    override fun setOnMarkerClickListener(onCLickListener: (markerExternalId: String, markerId: String) -> Unit) {
        externalListeners[MapEventListener.MarkerClick] = { event ->
            if (event is ru.brisarex.geo.mapssdk.map.event.OnMarkerClicked) {
                onCLickListener.invoke(
                    event.markerId,
                    event.markerId
                )
            }
        }
    }

    /**
     * Passes on only the latitude and longitude of the click; the screen position is available
     * through setMapCommonEventsListener.
     */
    override fun setOnMapClickListener(onCLickListener: (lat: Double, lon: Double) -> Unit) {
        externalListeners[MapEventListener.MapClick] = { event ->
            if (event is ru.brisarex.geo.mapssdk.map.event.OnMapClicked) {
                onCLickListener.invoke(
                    event.lat,
                    event.lon
                )
            }
        }
    }

    override fun setOnMapLongClickListener(onCLickListener: (lat: Double, lon: Double) -> Unit) {
        externalListeners[MapEventListener.MapLongClick] = { event ->
            if (event is ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked) {
                onCLickListener.invoke(
                    event.lat,
                    event.lon
                )
            }
        }
    }

    override fun removeMapClickListener() {
        removeListener(MapEventListener.MapClick)
    }

    override fun removeMapLongClickListener() {
        removeListener(MapEventListener.MapLongClick)
    }

    /**
     * Fires on every Move event, including the start and end subtypes, with the event's centre and
     * zoom.
     */
    override fun setOnMapMoveListener(onMoveListener: (MapLocation, zoom: Float, zoomState: ZoomState) -> Unit) {
        removeOnMapMoveListener()
        externalListeners[MapEventListener.MapMove] = { event ->
            if (event is Move) {
                onMoveListener.invoke(
                    MapLocation(
                        event.lat,
                        event.lon
                    ),
                    event.zoom.toFloat(),
                    event.zoom
                )
            }
        }
    }

    override fun removeOnMapMoveListener() {
        removeListener(MapEventListener.MapMove)
    }

    /**
     * Each stored cluster is scored by the squared distance from the click to its nearest marker,
     * and the lowest score wins. A click at (55.0, 37.0) with cluster A's marker at (55.1, 37.0)
     * scoring 0.01 and cluster B's at (55.0, 37.3) scoring 0.09 selects A. A cluster with no
     * markers scores MAX_VALUE, and with no stored clusters the callback is not called.
     */
    override fun setOnClusterClickListener(onCLickListener: (Cluster) -> Unit) {
        externalListeners[MapEventListener.ClusterClick] = { event ->
            if (event is ru.brisarex.geo.mapssdk.map.event.OnClusterClicked) {
                // The page reports only the clicked point; the kept cluster with the nearest marker is the one.
                clusters.minByOrNull { c -> c.markers.minOfOrNull { m -> distance2(m.coordinates, event.lat, event.lon) } ?: Double.MAX_VALUE }
                    ?.let(onCLickListener)
            }
        }
    }

    override fun removeClusterClickListener() {
        removeListener(MapEventListener.ClusterClick)
    }

    /**
     * Only ZoomEnd triggers the listener; intermediate Zoom and ZoomStart events are ignored.
     */
    override fun setOnZoomChangedListener(listener: (zoom: Double, scale: Double) -> Unit) {
        removeZoomChangedListener()
        externalListeners[MapEventListener.Zoom] = { event ->
            if (event is ru.brisarex.geo.mapssdk.map.event.ZoomEnd){
                listener.invoke(event.zoom, event.scale)
            }
        }
    }

    /**
     * zoom is the amount to change by, passed as zoomDiff, not a target level.
     */
    override fun zoomIn(zoom: Float, animate: Boolean) {
        runJsCommand(ZoomIn(
            zoomDiff = zoom,
            animate = animate,
        ))
    }

    override fun zoomOut(zoom: Float, animate: Boolean) {
        runJsCommand(ZoomOut(
            zoomDiff = zoom,
            animate = animate,
        ))
    }

    /**
     * Never null, despite its type: before the first Zoom event it returns the configured start
     * zoom level.
     */
    override val zoom: Double? get() {
        return lastEventsHolder.zoom?.zoom ?: startZoomLvl
    }

    /**
     * Null until the page has sent a Zoom event.
     */
    override val mapScale: Double? get() {
        return lastEventsHolder.zoom?.scale
    }

    override fun removeZoomChangedListener() {
        removeListener(MapEventListener.Zoom)
    }

    /**
     * Returns an empty MapBounds() until the first Move event arrives.
     */
    override val mapBounds: MapBounds get() {
        return lastEventsHolder.move?.mapBounds ?: MapBounds()
    }

    /**
     * Null until the page has sent a Rotate event.
     */
    override val bearing: Double? get() {
        return lastEventsHolder.rotate?.bearing
    }

    /**
     * Returns a default LatLon() until a Move event has reported the centre.
     */
    override val centerCoordinates: LatLon get() {
        val move = lastEventsHolder.move
        return if (move != null) {
            LatLon(move.lat, move.lon)
        } else {
            LatLon()
        }
    }

    /**
     * Sends a command only when the flag actually changes, so repeated calls with the same value
     * cost nothing.
     */
    override fun followLocation(isFollowLocation: Boolean) {
        if (this.isFollowLocation != isFollowLocation) {
            this.isFollowLocation = isFollowLocation
            runJsCommand(SetFollowLocation(isFollowLocation))
        }
    }

    /**
     * Calling this twice with equal locations sends a single SetCurrentLocation command.
     */
    override fun setCurrentLocation(mapLocation: MapLocation){
        if(this.currentLocation == mapLocation){
            return
        }else{
            this.currentLocation = mapLocation

            runJsCommand(SetCurrentLocation(mapLocation))
        }
    }

    override fun followBearing(isFollowBearing: Boolean) {
        if (this.isFollowBearing != isFollowBearing) {
            this.isFollowBearing = isFollowBearing
            runJsCommand(SetFollowBearing(isFollowBearing))
        }
    }

    /**
     * Starts at DEFAULT_LOCATION_COLOR, so setting that same hex first sends no command.
     */
    private fun setCurrentLocationBaseColorHex(hex: String) {
        if (currentLocationBaseColorHex != hex) {
            currentLocationBaseColorHex = hex
            runJsCommand(SetCurrentLocationImage(hex))
        }
    }

    override val isMyPositionVisible: Boolean get() {
        return myPositionVisible
    }

    override val currentLocationMarkerColor: String get() {
        return currentLocationBaseColorHex
    }

    override fun setDriveMode(enabled: Boolean) {
        runJsCommand(SetDriveMode(enabled))
    }

    /**
     * Outside subscribers get raw events from the same bus that feeds onMapEvent, without the
     * filtering and mapping done for MapCommonEvent.
     */
    override fun subscribe(onEvent: (MapViewEvent) -> Unit) {
        webViewEventBus.subscribe(onEvent)
    }

    override fun unsubscribe(onEvent: (MapViewEvent) -> Unit) {
        webViewEventBus.unsubscribe(onEvent)
    }

    /**
     * Each marker gets its own async job and its own error callback.
     */
    @SuppressLint("NewApi")
    override fun addMarkers(markers: List<MarkerEntity>) {
        markers.forEach { marker ->
            addMarker(marker)
        }
    }

    /**
     * Chooses the private addMarker overload that matches the kind of image source; each overload
     * converts the image off the calling path before the marker is sent.
     */
    override fun addMarker(marker: MarkerEntity) {
        when (val src: ImageSrcValue = marker.imageSrc) {
            is PresetSrc -> {
                addMarker(
                    id = marker.id,
                    location = marker.coordinates,
                    image = src.image,
                    alignment = marker.alignment
                )
            }

            is BitmapSrc -> {
                addMarker(
                    id = marker.id,
                    location = marker.coordinates,
                    bitmap = src.bitmap,
                    alignment = marker.alignment
                )
            }

            is ResourceSrc -> {
                addMarker(
                    id = marker.id,
                    location = marker.coordinates,
                    imageResId = src.resId,
                    alignment = marker.alignment
                )
            }
        }
    }

    /**
     * Removes the marker from the page and then releases its image from schemeHandler.
     */
    override fun removeMarker(id: String) {
        runJsCommand(RemoveMarker(id = id))
        schemeHandler.removeMarker(id)
    }

    /**
     * Clears all markers on the page and then every image held by schemeHandler.
     */
    override fun removeAllMarkers() {
        runJsCommand(RemoveAllMarkers())
        schemeHandler.removeAll()
    }

    /**
     * Both lists are serialized to JSON, encoded as bytes with toByteArray's default UTF-8, and
     * base64-encoded in the background; one command then carries both. These items are not stored
     * in mapDataSources or mapLayers, so they are not replayed after a style change and
     * removeSource cannot find their layers.
     */
    override fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<Layer>) {
        // A local holder that carries both encoded strings out of the background block into the
        // success callback.
        data class AddSourcesAndLayersAsyncResult(
            val sources: String,
            val layers: String,
        )

        this.asyncRunner.runAsync(
            {
                AddSourcesAndLayersAsyncResult(
                    sources = byteArrayToBase64Converter.convert(
                        byteArray = sourcesAndLayersAdapter.toJson(sources).toByteArray(),
                    ),
                    layers = byteArrayToBase64Converter.convert(
                        byteArray = sourcesAndLayersAdapter.toJson(layers).toByteArray(),
                    ),
                )
            },
            { result ->
                runJsCommand(
                    AddSourcesAndLayers(
                        sourcesBase64String = result.sources,
                        layersBase64String = result.layers,
                    )
                )
            },
            {
                // On failure nothing is sent to the page; the error is reported and logged
                // instead.
                this@MapWebViewDelegate.errorDispatcher.reportError(
                    InternalMapError(it)
                )
                this@MapWebViewDelegate.logger.logE("MapWebViewDelegate: failed to add list of sources and layers")
            },
        )
    }

    override fun setCurrentLocationMarkerColor(hex: String) {
        this.setCurrentLocationBaseColorHex(hex)
    }

    /**
     * Marks the position icon as visible and re-sends the current colour, even when that colour
     * has not changed.
     */
    override fun setMyPositionIcon() {
        this.myPositionVisible = true
        runJsCommand(SetCurrentLocationImage(currentLocationBaseColorHex))
    }

    /**
     * Only forwards the flag to the page; isMyPositionVisible is left unchanged.
     */
    override fun setCurrentLocationHidden(hidden: Boolean) {
        runJsCommand(SetCurrentLocationHidden(hidden))
    }

    override fun setMinMaxZoom(minZoom: Float, maxZoom: Float) {
        runJsCommand(SetMinMaxZoomLevel(minZoom, maxZoom))
    }

    /**
     * The source is stored only when the page confirms it through onResult; a source the page
     * never confirms is not replayed after a style change.
     */
    override fun addMapDataSource(mapDataSource: MapDataSource) {
        this.addMapDataSourceToMap(
            source = mapDataSource,
            onSourceAdded = { mapDataSources.add(it) },
        )
    }

    /**
     * The cluster is stored before the async conversion runs, so it stays in the list and is
     * replayed later even if this conversion fails.
     */
    override fun addCluster(cluster: Cluster) {
        this.clusters.add(cluster)
        addClusterToMap(cluster = cluster)
    }

    /**
     * Sends the removal to the page, releases the image of every marker in each stored cluster
     * with this id, and then drops those clusters.
     */
    override fun removeCluster(id: String) {
        runJsCommand(RemoveCluster(id))
        // This local shadows the field and holds only the matching clusters.
        val clusters: List<Cluster> = clusters
            .filter { it.id == id }
        clusters.forEach { clusterToRemove ->
            clusterToRemove.markers.forEach {
                this.schemeHandler.removeMarker(id = it.id)
            }
        }
        this.clusters.removeAll { it.id == id }
    }

    /**
     * Layers that use the source are removed first, one RemoveLayer command each, so that no
     * stored layer is left pointing at a missing source.
     */
    override fun removeSource(sourceId: String) {
        // The ids are collected into a separate list first because removeLayer changes mapLayers,
        // which would break iteration over the list itself.
        val layersToDelete = mapLayers.filter { it.sourceId == sourceId }.map { it.layerId }
        layersToDelete.forEach { layerId ->
            this.removeLayer(layerId = layerId)
        }
        mapDataSources.removeAll { it.id == sourceId }
        runJsCommand(RemoveSource(sourceId))
    }

    /**
     * A new style drops the page's added content; the StyleLoaded handling in onMapEvent restores
     * it from the stored lists.
     */
    override fun changeStyle(style: MapStyle) {
        if (style != currentStyle) {
            this.currentStyle = style
            runJsCommand(ChangeStyle(style))
        }
    }

    override fun setNextPadding(top: Double, left: Double, bottom: Double, right: Double) {
        runJsCommand(
            SetNextPadding(
                top,
                left,
                bottom,
                right
            )
        )
    }

    /**
     * onResult runs only when the page's JSON converts into a screen location; otherwise no
     * callback is made at all.
     */
    override fun getScreenCoordinates(
        latLon: LatLon,
        onResult: (LatLon, ScreenLocation) -> Unit
    ) {
        runJsCommand(GetScreenCoordinates(latLon) { json ->
            jsResultsConverter.convertToJsResultScreenLocation(json)
                ?.let { onResult.invoke(latLon, ScreenLocation(it.x, it.y)) }
        })
    }

    /**
     * As with getScreenCoordinates, an answer that cannot be converted produces no callback.
     */
    override fun getCoordinates(
        point: ScreenLocation,
        onResult: (point: ScreenLocation, location: LatLon) -> Unit
    ) {
        runJsCommand(GetCoordinates(point) { jsonRes ->
            jsResultsConverter.convertToJsResultGetCoordinates(jsonRes)?.let {
                onResult.invoke(point, LatLon(it.latitude, it.longitude))
            }
        })
    }

    override fun flyTo(
        latLon: LatLon,
        animate: Boolean,
        duration: Int?,
        cameraOptions: MapCameraOptions
    ) {
        runJsCommand(
            FlyTo(
                latLon,
                animate,
                cameraOptions,
                duration
            )
        )
    }

    /**
     * Keeps the current zoom and takes the bearing from mapLocation, using FlyTo's default
     * duration.
     */
    override fun setCenter(mapLocation: MapLocation, animate: Boolean) {
        runJsCommand(
            FlyTo(
                LatLon(mapLocation.latitude, mapLocation.longitude),
                animate,
                MapCameraOptions(mapLocation.bearing)
            )
        )
    }

    /**
     * Like setCenter, but the camera options also carry the target zoom.
     */
    override fun setCenterWithZoom(mapLocation: MapLocation, zoom: Float, animate: Boolean) {
        runJsCommand(
            FlyTo(
                LatLon(mapLocation.latitude, mapLocation.longitude),
                animate,
                MapCameraOptions(mapLocation.bearing, zoom)
            )
        )
    }

    /**
     * The cached flag is updated before the command is sent, whatever the page does with it.
     */
    override fun enableZoomRotate(enabled: Boolean) {
        _isZoomRotateEnabled = enabled
        runJsCommand(EnableZoomRotate(enabled))
    }

    override fun enableDragPan(enabled: Boolean) {
        _isDragPanEnabled = enabled
        runJsCommand(EnableDragPan(enabled))
    }

    /**
     * Stored before sending so that StyleLoaded can replay it later.
     */
    override fun addLayer(layer: Layer) {
        this.mapLayers.add(layer)
        addLayerToMap(layer = layer)
    }

    /**
     * Drops the layer from the replay list and then from the page.
     */
    override fun removeLayer(layerId: String) {
        mapLayers.removeAll { it.layerId == layerId }
        runJsCommand(RemoveLayer(layerId = layerId))
    }

    override fun setZoom(zoom: Float, animate: Boolean) {
        runJsCommand(SetZoom(zoom, animate))
    }

    override fun moveMarker(id: String, location: MapLocation, animate: Boolean, duration: Double) {
        runJsCommand(MoveMarker(
            markerId = id,
            location = location,
            animated = animate,
            duration = duration,
        ))
    }

    /**
     * The argument order here (left, top, right, bottom) differs from setNextPadding (top, left,
     * bottom, right).
     */
    override fun setPadding(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        animate: Boolean
    ) {
        runJsCommand(
            SetPadding(
                left,
                top,
                right,
                bottom,
                animate
            )
        )
    }

    override fun setBearing(bearing: Float, animate: Boolean) {
        runJsCommand(SetBearing(bearing, animate))
    }

    override fun fitBounds(northWest: LatLon, southEast: LatLon, animate: Boolean) {
        runJsCommand(
            FitBounds(
                northWest,
                southEast,
                animate
            )
        )
    }

    override fun showPopUp(markerId: String, content: String) {
        runJsCommand(ShowPopUp(markerId, content))
    }

    /**
     * The layer type is mapped to its JS name by MapLayerAdapter, and the paint properties are
     * turned into a map and then into JSON.
     */
    private fun addLayerToMap(layer: Layer) {
        runJsCommand(
            AddLayer(
                layer.layerId,
                layer.sourceId,
                MapLayerAdapter.toJsType(layer.type),
                propertiesMapAdapter.toJson(
                    map = MapLayerAdapter.propertiesAsMap(
                        properties = layer.paintProperties
                    )
                )
            )
        )
    }

    /**
     * Dispatches on the kind of source; onSourceAdded runs only from the page's onResult callback,
     * and replay passes the no-op default.
     */
    private fun addMapDataSourceToMap(
        source: MapDataSource,
        onSourceAdded: (MapDataSource) -> Unit = {},
    ) {
        when (source) {
            is GeojsonSource -> {
                // The raw GeoJSON bytes are base64-encoded, and the lineMetrics value is passed as
                // the animate argument.
                runJsCommand(
                    AddGeojsonSource(
                        sourceId = source.id,
                        geojsonData = this.byteArrayToBase64Converter.convert(
                            byteArray = source.geojsonData,
                        ),
                        animate = source.lineMetrics,
                        onResult = { onSourceAdded(source) }
                    )
                )
            }

            is PolylineSource -> {
                // Each pair of backslashes becomes one before encoding, so polyline text a\\b is
                // sent as a\b.
                val json = source.polylineData.replace(
                    oldValue = "\\\\",
                    newValue = "\\",
                )
                runJsCommand(
                    AddPolylineSource(
                        source = this.byteArrayToBase64Converter.convert(
                            byteArray = json.toByteArray(),
                        ),
                        id = source.id,
                        onAnimationEnd = source.lineMetrics,
                        onResult = { onSourceAdded(source) }
                    )
                )
            }

            is CircleSource -> {
                // The page builds the circle from its centre, radius and steps, and its reply
                // string is stored as a plain GeojsonSource with lineMetrics false, so a replay
                // sends that GeoJSON instead of rebuilding the circle.
                runJsCommand(
                    AddCircleSource(
                        center = source.center,
                        radius = source.radius,
                        steps = source.steps,
                        id = source.id,
                        onResult = {
                            val geojson = GeojsonSource(
                                id = source.id,
                                geojsonData = it.toByteArray(),
                                lineMetrics = false
                            )
                            onSourceAdded(geojson)
                        }
                    )
                )
            }
        }
    }

    /**
     * The markers are converted to JSON in the background, with schemeHandler passed to the
     * converter; the AddCluster command is sent only on success.
     */
    private fun addClusterToMap(cluster: Cluster) {
        asyncRunner.runAsync(
            {
                markersToJsonConverter.convert(
                    markers = cluster.markers,
                    schemeHandler = schemeHandler,
                )
            },
            { markers ->
                runJsCommand(
                    AddCluster(
                        id = cluster.id,
                        label = cluster.textColor,
                        suffix = cluster.backgroundColor,
                        markersData = markers,
                        count = cluster.radius
                    )
                )
            },
            {
                errorDispatcher.reportError(
                    InternalMapError(it)
                )
                logger.logE("MapWebViewDelegate: failed to add cluster")
            },
        )
    }

    /**
     * The resource image is converted in the background; on success it is registered with
     * schemeHandler, and the returned value, converted to Int, becomes the marker index. If
     * registration returns null, no AddMarker command is sent.
     */
    private fun addMarker(id: String, location: MapLocation, imageResId: Int, alignment: ImageAlignment) {
        asyncRunner.runAsync(
            {
                imageConverter.convert(
                    drawableId = imageResId,
                    id = id,
                    alignment = alignment
                )
            },
            { mapMarker ->
                schemeHandler.addMarker(id, mapMarker.image)?.toInt()?.let {
                    runJsCommand(
                        AddMarker(
                            coordinates = location,
                            mapMarker = mapMarker,
                            index = it,
                        )
                    )
                }
            },
            {
                errorDispatcher.reportError(
                    InternalMapError(it)
                )
                logger.logE("MapWebViewDelegate: failed to load asset $imageResId")
            }
        )
    }

    /**
     * Same flow as the resource overload, but the image comes from a Bitmap.
     */
    private fun addMarker(id: String, location: MapLocation, bitmap: Bitmap, alignment: ImageAlignment) {
        asyncRunner.runAsync(
            {
                imageConverter.convert(
                    image = bitmap,
                    id = id,
                    alignment = alignment
                )
            },
            { mapMarker ->
                schemeHandler.addMarker(id, mapMarker.image)?.toInt()?.let {
                    runJsCommand(
                        AddMarker(
                            coordinates = location,
                            mapMarker = mapMarker,
                            index = it,
                        )
                    )
                }
            },
            {
                errorDispatcher.reportError(
                    InternalMapError(it)
                )
                logger.logE("MapWebViewDelegate: failed to load bitmap")
            }
        )
    }

    /**
     * Same flow again, this time for a preset MarkerImage; the log names the image on failure.
     */
    private fun addMarker(id: String, location: MapLocation, image: MarkerImage,alignment: ImageAlignment) {
        asyncRunner.runAsync(
            {
                imageConverter.convert(
                    image = image,
                    id = id,
                    alignment = alignment
                )
            },
            { mapMarker ->
                schemeHandler.addMarker(id, mapMarker.image)?.toInt()?.let {
                    runJsCommand(
                        AddMarker(
                            coordinates = location,
                            mapMarker = mapMarker,
                            index = it,
                        )
                    )
                }
            },
            {
                errorDispatcher.reportError(
                    InternalMapError(it)
                )
                logger.logE("MapWebViewDelegate: failed to load asset ${image.name}")
            }
        )
    }

    /**
     * Squared Euclidean distance in degrees, without a square root, because only the ordering
     * matters: (55.1, 37.0) against (55.0, 37.0) gives about 0.01. A marker with a null latitude
     * or longitude scores MAX_VALUE.
     */
    private fun distance2(location: MapLocation, lat: Double, lon: Double): Double {
        val dLat = (location.latitude ?: return Double.MAX_VALUE) - lat
        val dLon = (location.longitude ?: return Double.MAX_VALUE) - lon
        return dLat * dLat + dLon * dLon
    }

    /**
     * DEFAULT_LOCATION_COLOR is used until setCurrentLocationMarkerColor supplies a different hex.
     */
    private companion object {
        private const val DEFAULT_LOCATION_COLOR = "#2688EB"
    }
}
