/*
 * Ignores every map event, so in live-arrow mode map rotation never moves the compass; the arrow
 * follows sensor data instead.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.map

import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent

internal object LiveArrowMapHandler : CompassMapHandler() {

    override fun handleEvent(
        event: MapViewEvent,
        delegate: CompassViewDelegate?,
        mapDelegate: MapViewDelegate?
    ) {
        // no-op
    }
}
