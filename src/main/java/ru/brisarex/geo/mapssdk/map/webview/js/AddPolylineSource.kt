/*
 * Builds a controller.addPolylineSource call with the quoted polyline text and id, plus an
 * unquoted onAnimationEnd flag that defaults to false; onResult is optional.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class AddPolylineSource(
    source: String,
    id: String,
    onAnimationEnd: Boolean = false,
    onResult: l_2<String, *>? = null
) : JsMapViewCommand(
    script = "controller.addPolylineSource('$source','$id', ${onAnimationEnd});",
    merger = NoMergeStrategy(),
    onResult = onResult
)
