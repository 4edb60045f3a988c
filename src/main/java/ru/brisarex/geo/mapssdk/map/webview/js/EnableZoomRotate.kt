package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Lets the user zoom and turn the map with gestures, or not. */
internal class EnableZoomRotate(enabled: Boolean) : JsMapViewCommand(
    script = "controller.enableZoomRotate($enabled);",
    merger = FullReplaceStrategy()
)
