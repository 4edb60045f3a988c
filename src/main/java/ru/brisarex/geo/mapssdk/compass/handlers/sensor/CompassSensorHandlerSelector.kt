/*
 * Maps each compass mode to the sensor handler supplied at construction, so sensor readings are
 * processed according to whatever mode is current.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.sensor

import ru.brisarex.geo.mapssdk.compass.mode.CompassMode

internal class CompassSensorHandlerSelector(
    private val liveArrowHandler: LiveArrowSensorHandler,
    private val liveBackgroundHandler: LiveBackgroundSensorHandler,
    private val pairedHandler: PairedSensorHandler
) {
    /**
     * The when has no else branch, so every CompassMode value must be matched here.
     */
    fun selectHandler(mode: CompassMode): SensorHandler {
        return when (mode) {
            CompassMode.LiveArrow -> liveArrowHandler
            CompassMode.LiveBackground -> liveBackgroundHandler
            CompassMode.Paired -> pairedHandler
        }
    }
}
