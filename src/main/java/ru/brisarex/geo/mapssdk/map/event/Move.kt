/*
 * Open movement event carrying latitude, longitude, zoom and bounds, extended by MoveStart and
 * MoveEnd.
 */
package ru.brisarex.geo.mapssdk.map.event

import ru.brisarex.geo.data.MapBounds

open class Move(
    override val userInitiated: Boolean,
    val lat: Double,
    val lon: Double,
    val zoom: Double,
    val mapBounds: MapBounds
) : MapViewEvent()
