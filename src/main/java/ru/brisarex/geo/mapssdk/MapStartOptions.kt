/*
 * Groups the map's initial camera center and zoom, style, compass location mode and logo
 * placement; every field has a default, so MapStartOptions() is usable as is.
 */
package ru.brisarex.geo.mapssdk

import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.MapStyle

data class MapStartOptions(
    val center: LatLon = LatLon(55.7505, 37.6165),
    val zoomLevel: Float = 15f,
    val style: MapStyle = MapStyle.Main,
    val compassLocationMode: CompassLocationMode = CompassLocationMode.FreeArrow,
    val logoConfig: LogoConfig = LogoConfig(),
)
