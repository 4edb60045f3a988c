/*
 * Ignores all sensor events, so in paired mode the compass reacts only to map events via the
 * paired map handler.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.sensor

import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate

internal object PairedSensorHandler : SensorHandler() {

    override fun handleEvent(
        event: Vector3,
        delegate: CompassViewDelegate?,
        mapDelegate: MapViewDelegate?
    ) {
        // no-op
    }
}
