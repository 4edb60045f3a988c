package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.ZoomOutStrategy

/** Zooms out by zoomDiff levels; queued zoom steps add up. */
internal class ZoomOut(val zoomDiff: Float, val animate: Boolean) : JsMapViewCommand(
    script = "controller.zoomOut($zoomDiff, $animate);",
    merger = ZoomOutStrategy()
) {
    val step: Float get() = zoomDiff
    val animated: Boolean get() = animate
}
