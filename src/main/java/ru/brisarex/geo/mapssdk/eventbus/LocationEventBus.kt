/*
 * Location event bus that keeps its LocationSource active only while at least one callback is
 * subscribed, feeding each reported location into newEvent for delivery.
 */
package ru.brisarex.geo.mapssdk.eventbus

import android.os.Handler
import ru.brisarex.geo.data.LocationSource
import ru.brisarex.geo.data.MapLocation

internal class LocationEventBus(
    callbackHandler: Handler
) : BaseEventBus<MapLocation>(callbackHandler, initValue = MapLocation.EMPTY) {

    private var locationSource: LocationSource? = null

    private val activeCallbacks = HashSet<(MapLocation) -> Unit>()

    private fun onLocationChanged(location: MapLocation) {
        newEvent = location
    }

    fun setLocationSource(source: LocationSource) {
        // With subscribers active, the old source is stopped and the new one started before it
        // replaces the field.
        if (activeCallbacks.isNotEmpty()) {
            locationSource?.deactivate()
            source.activate(::onLocationChanged)
        }
        locationSource = source
    }

    override fun subscribe(onEvent: (MapLocation) -> Unit) {
        if (activeCallbacks.isEmpty()) {
            locationSource?.activate(::onLocationChanged)
        }
        activeCallbacks.add(onEvent)
        super.subscribe(onEvent)
    }

    override fun unsubscribe(onEvent: (MapLocation) -> Unit) {
        // When no subscriber is held or queued there is nothing to remove, so the source is left
        // as it is.
        if (!hasSubscribers()) {
            return
        }
        super.unsubscribe(onEvent)

        if (activeCallbacks.remove(onEvent) && activeCallbacks.isEmpty()) {
            locationSource?.deactivate()
        }
    }
}
