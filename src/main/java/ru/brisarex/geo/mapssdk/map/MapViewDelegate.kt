/*
 * Declares the map view operations that MapViewController forwards to: camera, markers, clusters,
 * layers, sources, styles, popups, listeners and lifecycle. Most members mirror MapController with
 * the same signatures, but it also exposes state flags, follow modes, a position icon setter,
 * separate click listener removal and a generic Event subscription that MapController does not
 * offer. Implementations own all map state, since the controller adds none.
 */
package ru.brisarex.geo.mapssdk.map

import ru.brisarex.geo.data.Cluster
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.MapBounds
import ru.brisarex.geo.data.MapCameraOptions
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapStyle
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.data.layers.Layer
import ru.brisarex.geo.data.layers.MapDataSource

interface MapViewDelegate {

    val currentLocationMarkerColor: String

    val mapBounds: MapBounds

    /**
     * MapViewController does not read this, nor isDragPanEnabled or isZoomRotateEnabled;
     * MapController has no getters for them.
     */
    val isMyPositionVisible: Boolean

    val isDragPanEnabled: Boolean

    val isZoomRotateEnabled: Boolean

    val centerCoordinates: LatLon

    /** Возвращает направление просмотра карты
     */
    val bearing: Double?

    val zoom: Double?

    val mapScale: Double?

    fun setPadding(left: Double, top: Double, right: Double, bottom: Double, animated: Boolean)

    fun setCurrentLocation(mapLocation: MapLocation)

    fun setCenter(center: MapLocation, animated: Boolean)

    fun setCenterWithZoom(mapLocation: MapLocation, zoom: Float, animated: Boolean)

    fun changeStyle(style: MapStyle)

    fun setBearing(bearing: Float, animated: Boolean)

    /**
     * Like followBearing and setMyPositionIcon, this is not called from MapViewController, so
     * users of MapController cannot reach it.
     */
    fun followLocation(enabled: Boolean)

    fun followBearing(enabled: Boolean)

    fun setZoom(zoom: Float, animated: Boolean)

    fun setMinMaxZoom(minZoom: Float, maxZoom: Float)

    fun setCurrentLocationHidden(hidden: Boolean)

    fun setCurrentLocationMarkerColor(hex: String)

    fun setMyPositionIcon()

    fun setDriveMode(enabled: Boolean)

    fun zoomIn(delta: Float, animated: Boolean)

    fun zoomOut(delta: Float, animated: Boolean)

    fun addLayer(layer: Layer)

    /**
     * These defaults apply only to calls made on the delegate type; MapViewController passes every
     * argument explicitly.
     */
    fun flyTo(latLon: LatLon, animated: Boolean, duration: Int? = null, cameraOptions: MapCameraOptions = MapCameraOptions())

    fun setNextPadding(left: Double, top: Double, right: Double, bottom: Double)

    fun addMapDataSource(mapDataSource: MapDataSource)

    fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<Layer>)

    fun addCluster(cluster: Cluster)

    fun removeCluster(id: String)

    fun addMarker(marker: MarkerEntity)

    fun addMarkers(markers: List<MarkerEntity>)

    fun removeAllMarkers()

    fun removeMarker(id: String)

    fun moveMarker(id: String, location: MapLocation, animated: Boolean, duration: Double)

    fun removeOnMapMoveListener()

    fun removeLayer(layerId: String)

    fun removeSource(sourceId: String)

    fun removeClusterClickListener()

    fun removeMarkerClickListener()

    fun enableDragPan(enabled: Boolean)

    fun enableZoomRotate(enabled: Boolean)

    fun fitBounds(northWest: LatLon, southEast: LatLon, animated: Boolean)

    fun showPopUp(markerId: String, content: String)

    /**
     * The parameter is named id here but receives the markerId that MapController.hidePopUp takes.
     */
    fun hidePopUp(id: String)

    fun setOnZoomChangedListener(listener: (ZoomState, Double) -> Unit)

    fun removeZoomChangedListener()

    fun setMapCommonEventsListener(listener: (MapCommonEvents) -> Unit)

    fun removeMapCommonEventsListener()

    fun setOnMapMoveListener(onMapMoveListener: (mapLocation: MapLocation, zoom: Float, zoomState: ZoomState) -> Unit)

    fun setOnMapClickListener(onClickListener: (lat: Double, lon: Double) -> Unit)

    /**
     * MapController has no counterpart for this or removeMapLongClickListener, so listeners set
     * through the controller can be cleared this way only by code calling the delegate.
     */
    fun removeMapClickListener()

    fun setOnMapLongClickListener(onClickListener: (lat: Double, lon: Double) -> Unit)

    fun removeMapLongClickListener()

    fun setOnMarkerClickListener(onClickListener: (markerExternalId: String, markerId: String) -> Unit)

    fun setOnClusterClickListener(onClickListener: (data: Cluster) -> Unit)

    fun getCoordinates(point: ScreenLocation, onResult: (ScreenLocation, LatLon) -> Unit)

    fun getScreenCoordinates(latLon: LatLon, onResult: (LatLon, ScreenLocation) -> Unit)

    fun onCreate(onMapReady: () -> Unit)

    fun onResume()

    fun onPause()

    fun onDestroy()

    /**
     * A generic Event stream alongside the typed listener setters; MapViewController neither
     * subscribes nor unsubscribes.
     */
    fun subscribe(listener: (Event) -> Unit)

    fun unsubscribe(listener: (Event) -> Unit)

}
