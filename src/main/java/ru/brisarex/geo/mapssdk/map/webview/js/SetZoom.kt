package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.SetZoomStrategy

/** Sets the zoom level; queued ZoomIn/ZoomOut steps fold into it. */
internal class SetZoom(val zoom: Float, val animated: Boolean) : JsMapViewCommand(
    script = "controller.setZoom($zoom, $animated);",
    merger = SetZoomStrategy()
)
