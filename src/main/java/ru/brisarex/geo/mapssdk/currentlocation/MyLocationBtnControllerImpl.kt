/*
 * Drives the my-location button by keeping a mode (Active, NotActive or Free), showing it on the
 * button delegate and telling the map whether to follow the location. initialize stores the
 * delegates, subscribes to map and location events, sets the configured default mode and shows
 * progress. Location events end the progress state and update the cached location. User gestures
 * switch the mode to Free, and clicks cycle the mode. Until initialize sets the delegates, the
 * other calls only change the stored mode and post bus events. release drops both subscriptions
 * and the delegates.
 */
package ru.brisarex.geo.mapssdk.currentlocation

import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapMode
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Move
import ru.brisarex.geo.mapssdk.map.event.OnMapClicked
import ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked
import ru.brisarex.geo.mapssdk.mapGlobalConfig

internal class MyLocationBtnControllerImpl(
    private val locationEventBus: EventBus<MapLocation>,
    private val myLocationBtnEventBus: MyLocationBtnEventBus
) : MyLocationBtnController {

    /**
     * Holds the last location that had both coordinates; it stays null until such an event
     * arrives.
     */
    private var currentLocation: MapLocation? = null
    private var mode: LocationMode = LocationMode.NotActive
    private var viewDelegate: MyLocationBtnDelegate? = null
    private var mapViewDelegate: MapViewDelegate? = null
    /**
     * Stops onLocationEvent from being subscribed twice, since both initialize and
     * applyCurrentMode start listening.
     */
    private var isSubscribed = false

    /**
     * Active and NotActive differ only in the button look: both resume listening, follow the
     * location and jump to the cached location. Free stops following but keeps the location
     * subscription.
     */
    private fun applyCurrentMode() {
        when (mode) {
            LocationMode.Active -> {
                viewDelegate?.setActive()
                startListenLocationEvents()
                mapViewDelegate?.followLocation(true)
                currentLocation?.let {
                    mapViewDelegate?.setCenter(it, false)
                }
            }
            LocationMode.NotActive -> {
                viewDelegate?.setNotActive()
                startListenLocationEvents()
                mapViewDelegate?.followLocation(true)
                currentLocation?.let {
                    mapViewDelegate?.setCenter(it, false)
                }
            }
            LocationMode.Free -> {
                viewDelegate?.setFree()
                mapViewDelegate?.followLocation(false)
            }
        }
    }

    private fun onLocationEvent(location: MapLocation) {
        // The first location after initialize ends the progress state. Free mode also gets the
        // NotActive look here, because only Active is checked.
        if (viewDelegate?.isInProgress() == true) {
            viewDelegate?.setInProgress(false)
            if (mode == LocationMode.Active) {
                viewDelegate?.setActive()
            } else {
                viewDelegate?.setNotActive()
            }
        }
        // Locations missing a coordinate are never stored, so currentLocation always has both
        // coordinates.
        if (location.latitude != null && location.longitude != null && currentLocation != location) {
            currentLocation = location
        }
    }

    private fun onMapEvent(event: MapViewEvent) {
        when (event) {
            is Move, is OnMapClicked, is OnMapLongClicked -> {
                // Only user gestures count, and not while in progress. After release the null view
                // delegate yields null, not false, so nothing changes.
                if (event.userInitiated && viewDelegate?.isInProgress() == false) {
                    viewDelegate?.setFree()
                    mode = LocationMode.Free
                    mapViewDelegate?.followLocation(false)
                }
            }
        }
    }

    private fun setDefaultMode() {
        // Sets the mode and the button look from the start options without calling
        // applyCurrentMode, so following is left as it is. Any option not listed throws.
        when (mapGlobalConfig.startOptions.compassLocationMode) {
            CompassLocationMode.FreeArrow -> {
                mode = LocationMode.NotActive
                viewDelegate?.setNotActive()
            }
            CompassLocationMode.StableArrow -> {
                mode = LocationMode.Active
                viewDelegate?.setActive()
            }
            CompassLocationMode.Paired -> {
                mode = LocationMode.Free
                viewDelegate?.setFree()
            }
            else -> throw IllegalStateException("No such state")
        }
    }

    private fun startListenLocationEvents() {
        if (!isSubscribed) {
            locationEventBus.subscribe(::onLocationEvent)
            isSubscribed = true
        }
    }

    private fun stopListenLocationEvents() {
        if (isSubscribed) {
            locationEventBus.unsubscribe(::onLocationEvent)
            isSubscribed = false
        }
    }

    /**
     * Cycles on each click: NotActive goes to Active, and Active or Free goes to NotActive. For
     * example, starting from Free, two clicks give NotActive and then Active.
     */
    private fun switchToNextMode() {
        mode = when (mode) {
            LocationMode.Active -> LocationMode.NotActive
            LocationMode.Free -> LocationMode.NotActive
            LocationMode.NotActive -> LocationMode.Active
        }
        applyCurrentMode()
    }

    override fun initialize(
        view: MyLocationBtnDelegate,
        mapViewDelegate: MapViewDelegate
    ) {
        viewDelegate = view
        this.mapViewDelegate = mapViewDelegate
        mapViewDelegate.subscribe(::onMapEvent)
        setDefaultMode()
        // This runs after setDefaultMode so the progress look covers the default look until
        // onLocationEvent clears it.
        viewDelegate?.setInProgress(true)
        mapViewDelegate.followLocation(true)
        startListenLocationEvents()
        myLocationBtnEventBus.onInitialized()
    }

    override fun onClick() {
        // While waiting for the first location, a click only resets the bearing to 0. It does not
        // change the mode or post a click event.
        if (viewDelegate?.isInProgress() == true) {
            mapViewDelegate?.setBearing(0f, true)
            return
        }
        myLocationBtnEventBus.onButtonClick()
        switchToNextMode()
        mapViewDelegate?.followLocation(true)
        currentLocation?.let {
            if (it.latitude != null && it.longitude != null) {
                mapViewDelegate?.setCurrentLocation(it)
            }
        }
    }

    override fun release() {
        // Removes both subscriptions, then drops the delegates so that later null-checked calls
        // reach neither the view nor the map.
        mapViewDelegate?.unsubscribe(::onMapEvent)
        stopListenLocationEvents()
        mapViewDelegate = null
        viewDelegate = null
    }

    /**
     * Initial restores the configured default without applying it. Free and both follow modes set
     * the mode and apply it. Other map modes are ignored.
     */
    override fun setMode(mode: MapMode) {
        when (mode) {
            MapMode.Initial -> setDefaultMode()
            MapMode.Free -> {
                this.mode = LocationMode.Free
                applyCurrentMode()
            }
            MapMode.FollowLocation, MapMode.FollowBearingAndLocation -> {
                this.mode = LocationMode.Active
                applyCurrentMode()
            }
            else -> Unit
        }
    }
}
