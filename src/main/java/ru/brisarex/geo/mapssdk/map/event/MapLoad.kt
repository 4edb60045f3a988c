/*
 * Event for the map having loaded, with userInitiated defaulting to false.
 */
package ru.brisarex.geo.mapssdk.map.event

class MapLoad(
    override val userInitiated: Boolean = false
) : MapViewEvent()
