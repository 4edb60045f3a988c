/*
 * Builds the controller.addMarker call for one marker: its id, its position as [longitude,
 * latitude], the index as a quoted string, the quoted alignment value, then unquoted width, height
 * and alignment offsets.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

internal class AddMarker(
    coordinates: MapLocation,
    mapMarker: MapMarker,
    index: Int
) : JsMapViewCommand(
    script =
    "controller.addMarker('${mapMarker.id}', " +
            "[${coordinates.longitude}, ${coordinates.latitude}], " +
            "'${index}'," +
            "'${mapMarker.alignment.value}', " +
            "${mapMarker.width}, ${mapMarker.height}, " +
            "${mapMarker.alignment._offsetX}, " +
            "${mapMarker.alignment._offsetY}" +
            ");",
    merger = NoMergeStrategy()
)
