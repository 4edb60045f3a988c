package app.mapconfig

import app.maps.Coordinates
import app.maps.LocationMode
import app.maps.MapsStyle

/**
 * The app's map settings: API key, start camera, style and compass mode. The start camera
 * defaults to the same point as the SDK's own start options (MapStartOptions).
 */
data class MapConfigData(
    val apiKey: String,
    val center: Coordinates = Coordinates(55.7505, 37.6165),
    val zoom: Float = 15f,
    val style: MapsStyle = MapsStyle.MainStyle,
    val compassMode: LocationMode = LocationMode.Free,
)
