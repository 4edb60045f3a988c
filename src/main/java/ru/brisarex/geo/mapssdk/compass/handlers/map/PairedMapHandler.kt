/*
 * Keeps arrow and background together in paired mode: a user-initiated Rotate turns both by the
 * negated bearing.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.map

import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.Rotate

internal object PairedMapHandler : CompassMapHandler() {

    override fun handleEvent(
        event: MapViewEvent,
        delegate: CompassViewDelegate?,
        mapDelegate: MapViewDelegate?
    ) {
        // Any other event, including a Rotate not started by the user, snaps the arrow back onto
        // the background's angle. A user rotation to bearing 90 sets both to -90.
        when {
            event is Rotate && event.userInitiated -> {
                delegate?.rotateBackground(-event.bearing.toFloat())
                delegate?.rotateArrow(-event.bearing.toFloat())
            }
            else -> {
                delegate?.rotateArrowToBackground()
            }
        }
    }
}
