/*
 * Event with coordinates and a screen location; userInitiated has no default and must be given.
 */
package ru.brisarex.geo.mapssdk.map.event

import ru.brisarex.geo.data.ScreenLocation

class OnMapClicked(
    override val userInitiated: Boolean,
    val lat: Double,
    val lon: Double,
    val screenLocation: ScreenLocation
) : MapViewEvent()
