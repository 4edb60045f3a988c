package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Удалить источник
 */
internal class RemoveSource(sourceId: String) : JsMapViewCommand(
    "controller.removeSource(${JSONObject.quote(sourceId)});",
    merger = NoMergeStrategy()
)
