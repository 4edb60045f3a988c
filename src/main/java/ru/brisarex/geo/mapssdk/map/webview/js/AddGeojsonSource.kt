/*
 * Builds a controller.addSource call with the GeoJSON text first, then the quoted source id and an
 * unquoted animate flag that defaults to false.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class AddGeojsonSource(
    sourceId: String,
    geojsonData: String,
    animate: Boolean = false,
    onResult: l_2<String, *>? = null
) : JsMapViewCommand(
    script = "controller.addSource('$geojsonData', '${sourceId}', $animate);",
    merger = NoMergeStrategy(),
    onResult = onResult
)
