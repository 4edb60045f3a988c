package ru.brisarex.geo.mapssdk.map.webview.js

import org.json.JSONObject
import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Shows the current-location marker in the colour hex (e.g. "#2688EB"). */
internal class SetCurrentLocationImage(hex: String) : JsMapViewCommand(
    script = "controller.setCurrentLocationImage(${JSONObject.quote(hex)});",
    merger = FullReplaceStrategy()
)
