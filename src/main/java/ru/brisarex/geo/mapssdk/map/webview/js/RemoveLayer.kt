package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Удалить слой
 */
internal class RemoveLayer(layerId: String) : JsMapViewCommand(
    "controller.removeLayer(${JSONObject.quote(layerId)});",
    merger = NoMergeStrategy()
)
