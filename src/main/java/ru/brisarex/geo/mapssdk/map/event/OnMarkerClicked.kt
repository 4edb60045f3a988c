/*
 * Event carrying a marker id plus a latitude and longitude; userInitiated defaults to true.
 */
package ru.brisarex.geo.mapssdk.map.event

class OnMarkerClicked(
    override val userInitiated: Boolean = true,
    val markerId: String,
    val lat: Double,
    val lon: Double
) : MapViewEvent()
