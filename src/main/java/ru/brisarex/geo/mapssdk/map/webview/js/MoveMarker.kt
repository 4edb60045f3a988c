/*
 * Builds one controller.moveMarker script call that moves a marker to a new location.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Longitude comes before latitude in the array, while animated and duration are passed as quoted
 * strings.
 */
internal class MoveMarker(
    markerId: String,
    location: MapLocation,
    animated: Boolean,
    duration: Double,
) : JsMapViewCommand(
    "controller.moveMarker(${JSONObject.quote(markerId)}, [${location.longitude}, ${location.latitude}], '$animated', '$duration');",
    merger = NoMergeStrategy()
)
