/*
 * Maps each compass mode to the map-event handler supplied at construction, so map events can be
 * routed by whatever mode is current.
 */
package ru.brisarex.geo.mapssdk.compass.handlers.map

import ru.brisarex.geo.mapssdk.compass.mode.CompassMode

internal class CompassMapHandlerSelector(
    private val liveArrowMapHandler: LiveArrowMapHandler,
    private val liveBackgroundMapHandler: LiveBackgroundMapHandler,
    private val pairedMapHandler: PairedMapHandler
) {
    /**
     * The when has no else branch, so a new CompassMode will not compile here until it gets a
     * handler.
     */
    fun selectHandler(mode: CompassMode): CompassMapHandler {
        return when (mode) {
            CompassMode.LiveArrow -> liveArrowMapHandler
            CompassMode.LiveBackground -> liveBackgroundMapHandler
            CompassMode.Paired -> pairedMapHandler
        }
    }
}
