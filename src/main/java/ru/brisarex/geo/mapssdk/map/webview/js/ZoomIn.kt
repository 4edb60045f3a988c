package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.ZoomInStrategy

/** Zooms in by zoomDiff levels; queued zoom steps add up. */
internal class ZoomIn(val zoomDiff: Float, val animate: Boolean) : JsMapViewCommand(
    script = "controller.zoomIn($zoomDiff, $animate);",
    merger = ZoomInStrategy()
) {
    val step: Float get() = zoomDiff
    val animated: Boolean get() = animate
}
