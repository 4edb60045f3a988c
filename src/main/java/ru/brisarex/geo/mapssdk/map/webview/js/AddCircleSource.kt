/*
 * Builds a controller.addCircleSource call with the center as [longitude, latitude], radius and
 * steps unquoted and the id quoted; onResult goes to the base command, with NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class AddCircleSource(
    center: LatLon,
    radius: Double,
    steps: Int,
    id: String,
    onResult: l_2<String, *>
) : JsMapViewCommand(
    script =
    "controller.addCircleSource([${center.longitude}, ${center.latitude}], ${radius}, ${steps}, '${id}');",
    merger = NoMergeStrategy(),
    onResult = onResult
)
