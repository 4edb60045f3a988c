package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Moves the current-location marker; rotation (degrees) turns it, null leaves it unturned. */
internal class SetCurrentLocation(location: MapLocation) : JsMapViewCommand(
    script = "controller.setCurrentLocation([${location.longitude}, ${location.latitude}], " +
        "${location.rotation ?: "null"}, ${location.accuracy ?: "null"});",
    merger = FullReplaceStrategy()
)
