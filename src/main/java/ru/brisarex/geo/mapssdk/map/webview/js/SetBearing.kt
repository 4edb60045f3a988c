package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Turns the map to bearing degrees; a newer bearing replaces a queued one. */
internal class SetBearing(bearing: Float, animate: Boolean) : JsMapViewCommand(
    script = "controller.setBearing($bearing, $animate);",
    merger = FullReplaceStrategy()
)
