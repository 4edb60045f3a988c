/*
 * Turns map rotation into background rotation: a Rotate event's bearing is negated before it
 * reaches the delegate, so a bearing of 30 turns the background to -30.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.map

import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Rotate

internal object LiveBackgroundMapHandler : CompassMapHandler() {

    override fun handleEvent(
        event: MapViewEvent,
        delegate: CompassViewDelegate?,
        mapDelegate: MapViewDelegate?
    ) {
        // Other events, or a null delegate, change nothing.
        when (event) {
            is Rotate -> delegate?.rotateBackground(-event.bearing.toFloat())
            else -> Unit
        }
    }
}
