package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Удалить маркер
 */
internal class RemoveMarker(id: String) : JsMapViewCommand(
    "controller.removeMarker(${JSONObject.quote(id)});",
    merger = NoMergeStrategy()
)
