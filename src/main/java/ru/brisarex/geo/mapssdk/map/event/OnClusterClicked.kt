/*
 * Event holding only a latitude and longitude; userInitiated defaults to true.
 */
package ru.brisarex.geo.mapssdk.map.event

class OnClusterClicked(
    override val userInitiated: Boolean = true,
    val lat: Double,
    val lon: Double
) : MapViewEvent()
