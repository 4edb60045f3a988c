package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

internal class SetMinMaxZoomLevel(minZoom: Float, maxZoom: Float) : JsMapViewCommand(
    script = "controller.setMinMaxZoomLevel($minZoom, $maxZoom);",
    merger = FullReplaceStrategy()
)
