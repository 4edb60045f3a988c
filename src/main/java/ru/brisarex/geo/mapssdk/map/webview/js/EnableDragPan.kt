package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Lets the user pan the map by dragging, or not. */
internal class EnableDragPan(enabled: Boolean) : JsMapViewCommand(
    script = "controller.enableDragPan($enabled);",
    merger = FullReplaceStrategy()
)
