package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Удалить кластер
 */
internal class RemoveCluster(id: String) : JsMapViewCommand(
    "controller.removeCluster(${JSONObject.quote(id)});",
    merger = NoMergeStrategy()
)
