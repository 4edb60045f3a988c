/*
 * Keeps the map's current-location marker in step with location fixes, sensor orientation and the
 * location button. Location events set the marker position, and the last accepted heading is
 * carried into each new fix. Magnetometer and gravity readings are combined into a rotation that
 * is applied only after the button reports Initialized and a location is known. Map moves and taps
 * by the user, and button clicks, change the following state. show and hide attach and detach all
 * the bus handlers.
 */
package ru.brisarex.geo.mapssdk.currentlocation.marker

import kotlin.math.abs
import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.data.GravityEvent
import ru.brisarex.geo.data.MagnetometerEvent
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.getMapGlobalConfig
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnEvent
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnEventBus
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Move
import ru.brisarex.geo.mapssdk.map.event.OnMapClicked
import ru.brisarex.geo.mapssdk.utils.getDeviceRotationFromSensors

internal class MyLocationMarkerImpl(
    private val myLocationBtnEventBus: MyLocationBtnEventBus,
    private val locationEventBus: EventBus<MapLocation>,
    private val mapViewDelegate: MapViewDelegate,
    private val orientationEventBus: EventBus<Vector3>,
) : MyLocationMarker {

    /**
     * Last location sent to the map; it stays null until a fix with both coordinates arrives, and
     * orientation handling waits for it.
     */
    private var currentLocation: MapLocation? = null

    private var isMyLocationBtnInit = false
    private var followingState: FollowingState = setDefaultFollowingState()
    private var gravityEvent = GravityEvent.EMPTY
    private var magnetometerEvent = MagnetometerEvent.EMPTY
    /**
     * Starts at positive infinity, so the first computed rotation always differs by more than
     * ROTATION_DELTA and is applied.
     */
    private var previousRotation = Float.POSITIVE_INFINITY

    init {
        myLocationBtnEventBus.subscribe(::onMyLocationBtnEvent)
    }

    internal fun onLocationEvent(location: MapLocation) {
        // Reuses the last accepted heading so that a new position does not reset the arrow's
        // direction.
        updateLocationMarkerPosition(location.copy(rotation = previousRotation))
    }

    internal fun onMapEvent(event: MapViewEvent) {
        when (event) {
            is Move, is OnMapClicked -> {
                // Only user-initiated moves or taps switch to ContinueFollow; programmatic camera
                // changes leave the state as it is.
                if (event.userInitiated) followingState = FollowingState.ContinueFollow
            }
        }
    }

    internal fun onMyLocationBtnEvent(event: MyLocationBtnEvent) {
        when (event) {
            MyLocationBtnEvent.Initialized -> isMyLocationBtnInit = true
            MyLocationBtnEvent.ButtonClicked -> switchFollowingState()
            else -> return
        }
    }

    internal fun onOrientationEvent(vector: Vector3) {
        if (vector != Vector3.EMPTY && isMyLocationBtnInit && currentLocation != null) {
            when {
                // Only the latest reading of each sensor is kept, because a rotation needs both of
                // them.
                vector is MagnetometerEvent && vector != MagnetometerEvent.EMPTY -> magnetometerEvent = vector
                vector is GravityEvent && vector != GravityEvent.EMPTY -> gravityEvent = vector
            }
            if (magnetometerEvent != MagnetometerEvent.EMPTY && gravityEvent != GravityEvent.EMPTY) {
                val globalRotation = getDeviceRotationFromSensors(magnetometerEvent, gravityEvent)
                // If the previous rotation was 10 and the new one is 20, the change is 10, which
                // is not above 15, so it is skipped; a new value of 30 is applied and becomes the
                // next reference.
                if (globalRotation != Float.NaN && abs(previousRotation - globalRotation) > ROTATION_DELTA) {
                    previousRotation = globalRotation
                    currentLocation?.copy(rotation = globalRotation)?.run {
                        updateLocationMarkerPosition(this)
                    }
                }
            }
        }
    }

    /**
     * Runs from the field initializer, so the global start options are read once, when the object
     * is constructed.
     */
    private fun setDefaultFollowingState() =
        when (getMapGlobalConfig().startOptions.compassLocationMode) {
            CompassLocationMode.Paired -> FollowingState.ContinueFollow
            CompassLocationMode.FreeArrow -> FollowingState.FollowBearing
            CompassLocationMode.StableArrow -> FollowingState.NoFollowBearing
        }

    private fun switchFollowingState() {
        followingState = when (followingState) {
            FollowingState.NoFollowBearing -> FollowingState.FollowBearing
            FollowingState.FollowBearing -> FollowingState.NoFollowBearing
            // Toggles between the two bearing modes; ContinueFollow always leads to FollowBearing.
            FollowingState.ContinueFollow -> FollowingState.FollowBearing
        }
    }

    private fun updateLocationMarkerPosition(location: MapLocation) {
        var loc = location
        // Until the location button is initialized, the marker is shown without rotation
        if (!isMyLocationBtnInit) loc = loc.copy(rotation = null)
        // Nothing is sent when a coordinate is missing or the location equals the last one sent.
        if (loc.latitude != null && loc.longitude != null && currentLocation != loc) {
            mapViewDelegate.setCurrentLocation(loc)
            // Restores the position icon when it is hidden and a previous location exists.
            if (!mapViewDelegate.isMyPositionVisible && currentLocation != null) {
                mapViewDelegate.setMyPositionIcon()
            }
            currentLocation = loc
        }
    }

    override fun hide() {
        myLocationBtnEventBus.unsubscribe(::onMyLocationBtnEvent)
        mapViewDelegate.setMyPositionIcon()
        mapViewDelegate.unsubscribe(::onMapEvent)
        locationEventBus.unsubscribe(::onLocationEvent)
        orientationEventBus.unsubscribe(::onOrientationEvent)
    }

    override fun show() {
        // Drops the earlier registration from init or a previous show before adding it again, so
        // the handler is not registered twice.
        myLocationBtnEventBus.unsubscribe(::onMyLocationBtnEvent)
        myLocationBtnEventBus.subscribe(::onMyLocationBtnEvent)
        mapViewDelegate.subscribe(::onMapEvent)
        if (currentLocation != null) mapViewDelegate.setMyPositionIcon()
        locationEventBus.subscribe(::onLocationEvent)
        orientationEventBus.subscribe(::onOrientationEvent)
    }

    companion object {
        const val ROTATION_DELTA = 15f
    }
}
