/*
 * Move subtype that passes all five constructor arguments unchanged to Move and adds no fields.
 */
package ru.brisarex.geo.mapssdk.map.event

import ru.brisarex.geo.data.MapBounds

class MoveEnd(
    userInitiated: Boolean,
    lat: Double,
    lon: Double,
    zoom: Double,
    mapBounds: MapBounds
) : Move(
    userInitiated,
    lat,
    lon,
    zoom,
    mapBounds
)
