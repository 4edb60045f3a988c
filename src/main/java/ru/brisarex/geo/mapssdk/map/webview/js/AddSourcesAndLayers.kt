/*
 * Builds a controller.addSourcesAndLayers call with two quoted strings, sources then layers, and
 * uses FullReplaceStrategy rather than NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

class AddSourcesAndLayers(
    sourcesBase64String: String,
    layersBase64String: String
): JsMapViewCommand(
    script = "controller.addSourcesAndLayers('${sourcesBase64String}', '${layersBase64String}');",
    merger = FullReplaceStrategy()
)
