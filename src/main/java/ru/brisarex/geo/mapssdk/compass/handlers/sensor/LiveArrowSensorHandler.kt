/*
 * Drives the compass arrow from sensor data. Each event updates a cache of the latest non-empty
 * magnetometer and gravity readings, and once both are present the device rotation is recomputed
 * and applied on every call.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.sensor

import ru.brisarex.geo.data.GravityEvent
import ru.brisarex.geo.data.MagnetometerEvent
import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.utils.getDeviceRotationFromSensors

internal object LiveArrowSensorHandler : SensorHandler() {

    /**
     * Being fields of an object, these readings are shared by all callers; EMPTY marks a sensor
     * that has not reported yet.
     */
    private var gravityEvent: GravityEvent = GravityEvent.EMPTY
    private var magnetometerEvent: MagnetometerEvent = MagnetometerEvent.EMPTY

    override fun handleEvent(
        event: Vector3,
        delegate: CompassViewDelegate?,
        mapDelegate: MapViewDelegate?
    ) {
        when {
            (event is MagnetometerEvent && event != MagnetometerEvent.EMPTY) -> magnetometerEvent =
                event

            (event is GravityEvent && event != GravityEvent.EMPTY) -> gravityEvent = event
        }

        // Until both sensors have reported once, the arrow is left alone.
        if (magnetometerEvent != MagnetometerEvent.EMPTY && gravityEvent != GravityEvent.EMPTY) {
            val deviceRotation = getDeviceRotationFromSensors(magnetometerEvent, gravityEvent)
            // A NaN rotation is dropped, so the arrow keeps its last angle.
            if (!deviceRotation.isNaN()) delegate?.rotateArrow(deviceRotation)
        }
    }
}
