/*
 * Builds a controller.addLayer call that passes the layer id, source id, rendering type and paint
 * settings, each as a quoted string.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class AddLayer(
    layerId: String,
    sourceId: String,
    renderingType: String,
    paintSettings: String
) : JsMapViewCommand(
    script = "controller.addLayer('${layerId}', '${sourceId}', '${renderingType}', '${paintSettings}');",
    merger = NoMergeStrategy()
)
