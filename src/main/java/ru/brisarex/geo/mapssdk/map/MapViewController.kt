/*
 * Implements MapController as a thin stateless adapter: nearly every call, property read and
 * lifecycle hook is passed unchanged to the MapViewDelegate, which does the map work. Three
 * methods go elsewhere: the two source setters hand sources to the location and orientation event
 * buses, and the error listener goes to the ErrorDispatcher. The class keeps no state beyond its
 * constructor dependencies, so the delegate owns all map state and call ordering, including the
 * lifecycle sequence onCreate, onResume, onPause, onDestroy.
 */
package ru.brisarex.geo.mapssdk.map

import ru.brisarex.geo.data.Cluster
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.LocationSource
import ru.brisarex.geo.data.MapBounds
import ru.brisarex.geo.data.MapCameraOptions
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapStyle
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.OrientationSource
import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.data.layers.Layer
import ru.brisarex.geo.data.layers.MapDataSource
import ru.brisarex.geo.mapssdk.currentlocation.marker.MyLocationMarker
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.eventbus.LocationEventBus
import ru.brisarex.geo.mapssdk.eventbus.OrientationEventBus

/**
 * The buses are typed as EventBus, but the source setters cast them to LocationEventBus and
 * OrientationEventBus, so the instances passed here must be of those concrete types or those
 * setters throw ClassCastException.
 */
class MapViewController(
    private val mapView: MapViewDelegate,
    private val locationEventBus: EventBus<MapLocation>,
    private val orientationEventBus: EventBus<Vector3>,
    private val errorDispatcher: ErrorDispatcher,
    private val myLocationMarker: MyLocationMarker
) : MapController {

    override fun addCluster(cluster: Cluster) {
        mapView.addCluster(cluster)
    }

    override fun addLayer(layer: Layer) {
        mapView.addLayer(layer)
    }

    /**
     * Installs the source on the location bus and then shows the current-location marker; this is
     * the only place in the class that calls show, so this class does not show the marker until a
     * location source has been set.
     */
    override fun setLocationSource(source: LocationSource) {
        (locationEventBus as LocationEventBus).setLocationSource(source)
        // Calls the marker object directly, not mapView.setCurrentLocationHidden, so these are two
        // separate paths for marker visibility and a later setCurrentLocationHidden call goes
        // through the delegate instead.
        myLocationMarker.show()
    }

    /**
     * Unlike setLocationSource, only the orientation bus is updated; no marker or map view call
     * follows.
     */
    override fun setOrientationSource(source: OrientationSource) {
        (orientationEventBus as OrientationEventBus).setOrientationSource(source)
    }

    override fun addMapDataSource(mapDataSource: MapDataSource) {
        mapView.addMapDataSource(mapDataSource)
    }

    override fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<Layer>) {
        mapView.addSourcesAndLayers(sources, layers)
    }

    /**
     * Default values for duration and cameraOptions come from MapController, since an override
     * cannot declare its own; all four arguments are passed explicitly, so the defaults declared
     * on MapViewDelegate.flyTo are not used on this path.
     */
    override fun flyTo(latLon: LatLon, animated: Boolean, duration: Int?, cameraOptions: MapCameraOptions) =
        mapView.flyTo(latLon, animated, duration, cameraOptions)

    override fun removeLayer(layerId: String) {
        mapView.removeLayer(layerId)
    }

    override fun removeSource(sourceId: String) {
        mapView.removeSource(sourceId)
    }

    override fun removeCluster(id: String) {
        mapView.removeCluster(id)
    }

    /**
     * Getter with no backing field: each read asks the delegate again, so the value reflects the
     * map at the moment of reading.
     */
    override val mapBounds: MapBounds
        get() = mapView.mapBounds

    override fun removeAllMarkers() {
        mapView.removeAllMarkers()
    }

    override fun removeMarker(id: String) {
        mapView.removeMarker(id)
    }

    /**
     * Nullable and passed through as is; a null from the delegate reaches the caller unchanged,
     * and the same holds for scale and zoom.
     */
    override val bearing: Double?
        get() = mapView.bearing

    override val centerCoordinates: LatLon
        get() = mapView.centerCoordinates

    /**
     * Maps the interface name scale onto the delegate's mapScale.
     */
    override val scale: Double?
        get() = mapView.mapScale

    override val zoom: Double?
        get() = mapView.zoom

    override val currentLocationMarkerColor: String
        get() = mapView.currentLocationMarkerColor

    override fun removeClusterClickListener() {
        mapView.removeClusterClickListener()
    }

    override fun changeStyle(style: MapStyle) {
        mapView.changeStyle(style)
    }

    /**
     * Visibility here goes through the delegate, not through myLocationMarker, which only
     * setLocationSource touches.
     */
    override fun setCurrentLocationHidden(hidden: Boolean) {
        mapView.setCurrentLocationHidden(hidden)
    }

    override fun removeMarkerClickListener() {
        mapView.removeMarkerClickListener()
    }

    override fun setDriveMode(enabled: Boolean) {
        mapView.setDriveMode(enabled)
    }

    override fun setOnMarkerClickListener(onClickListener: (String, String) -> Unit) {
        mapView.setOnMarkerClickListener(onClickListener)
    }

    override fun setZoom(zoom: Float, animated: Boolean) {
        mapView.setZoom(zoom, animated)
    }

    override fun setMinMaxZoom(minZoom: Float, maxZoom: Float) {
        mapView.setMinMaxZoom(minZoom, maxZoom)
    }

    override fun zoomIn(delta: Float, animated: Boolean) {
        mapView.zoomIn(delta, animated)
    }

    override fun setCenterWithZoom(mapLocation: MapLocation, zoom: Float, animated: Boolean) {
        mapView.setCenterWithZoom(mapLocation, zoom, animated)
    }

    override fun fitBounds(northWest: LatLon, southEast: LatLon, animated: Boolean) {
        mapView.fitBounds(northWest, southEast, animated)
    }

    override fun enableDragPan(enabled: Boolean) {
        mapView.enableDragPan(enabled)
    }

    override fun setBearing(bearing: Float, animated: Boolean) {
        mapView.setBearing(bearing, animated)
    }

    override fun zoomOut(delta: Float, animated: Boolean) {
        mapView.zoomOut(delta, animated)
    }

    override fun setCurrentLocation(mapLocation: MapLocation) =
        mapView.setCurrentLocation(mapLocation)

    override fun moveMarker(id: String, location: MapLocation, animated: Boolean, duration: Double) {
        mapView.moveMarker(id, location, animated, duration)
    }

    override fun enableZoomRotate(enabled: Boolean) {
        mapView.enableZoomRotate(enabled)
    }

    override fun setCenter(center: MapLocation, animated: Boolean) =
        mapView.setCenter(center, animated)

    override fun setMapCommonEventsListener(listener: (MapCommonEvents) -> Unit) {
        mapView.setMapCommonEventsListener(listener)
    }

    override fun removeMapCommonEventsListener() {
        mapView.removeMapCommonEventsListener()
    }

    override fun setOnZoomChangedListener(listener: (ZoomState, Double) -> Unit) {
        mapView.setOnZoomChangedListener(listener)
    }

    override fun removeZoomChangedListener() {
        mapView.removeZoomChangedListener()
    }

    override fun setCurrentLocationMarkerColor(hex: String) {
        mapView.setCurrentLocationMarkerColor(hex)
    }

    /**
     * Goes to errorDispatcher rather than mapView; whether a second call keeps or replaces the
     * earlier listener is decided by ErrorDispatcher.setOuterErrorListener.
     */
    override fun addOnErrorListener(onErrorListener: (SDKError) -> Unit) {
        errorDispatcher.setOuterErrorListener(onErrorListener)
    }

    /**
     * Only forwarded; unlike setPadding it takes no animated flag, and when the stored padding is
     * applied is up to the delegate.
     */
    override fun setNextPadding(left: Double, top: Double, right: Double, bottom: Double) {
        mapView.setNextPadding(left, top, right, bottom)
    }

    override fun hidePopUp(markerId: String) {
        mapView.hidePopUp(markerId)
    }

    override fun showPopUp(markerId: String, content: String) {
        mapView.showPopUp(markerId, content)
    }

    override fun setOnMapMoveListener(onMapMoveListener: (mapLocation: MapLocation, zoom: Float, zoomState: ZoomState) -> Unit) {
        mapView.setOnMapMoveListener(onMapMoveListener)
    }

    override fun removeOnMapMoveListener() {
        mapView.removeOnMapMoveListener()
    }

    override fun setOnMapClickListener(onClickListener: (lat: Double, lon: Double) -> Unit) {
        mapView.setOnMapClickListener(onClickListener)
    }

    override fun setOnMapLongClickListener(onClickListener: (lat: Double, lon: Double) -> Unit) {
        mapView.setOnMapLongClickListener(onClickListener)
    }

    override fun setOnClusterClickListener(onClickListener: (data: Cluster) -> Unit) {
        mapView.setOnClusterClickListener(onClickListener)
    }

    override fun setPadding(left: Double, top: Double, right: Double, bottom: Double, animated: Boolean) =
        mapView.setPadding(left, top, right, bottom, animated)

    override fun addMarker(marker: MarkerEntity) {
        mapView.addMarker(marker)
    }

    override fun addMarkers(markers: List<MarkerEntity>) {
        mapView.addMarkers(markers)
    }

    override fun getCoordinates(point: ScreenLocation, onResult: (ScreenLocation, LatLon) -> Unit) {
        mapView.getCoordinates(point, onResult)
    }

    override fun getScreenCoordinates(latLon: LatLon, onResult: (LatLon, ScreenLocation) -> Unit) {
        mapView.getScreenCoordinates(latLon, onResult)
    }

    /**
     * Expression body returns Unit; onMapReady is handed to the delegate, which decides when to
     * call it.
     */
    override fun onCreate(onMapReady: () -> Unit) = mapView.onCreate(onMapReady)

    override fun onResume() = mapView.onResume()

    override fun onPause() {
        mapView.onPause()
    }

    /**
     * The controller holds nothing of its own to release; cleanup is left to the delegate's
     * onDestroy.
     */
    override fun onDestroy() = mapView.onDestroy()

}
