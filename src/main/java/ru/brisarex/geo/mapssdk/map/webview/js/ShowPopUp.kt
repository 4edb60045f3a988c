package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Показать всплывающее окно у маркера
 */
internal class ShowPopUp(markerId: String, content: String) : JsMapViewCommand(
    "controller.displayPopup(${JSONObject.quote(markerId)}, ${JSONObject.quote(content)});",
    merger = NoMergeStrategy()
)
