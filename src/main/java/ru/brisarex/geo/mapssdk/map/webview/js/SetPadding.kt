package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Paddings (px) between the screen edges and the map's visible area. */
internal class SetPadding(left: Double, top: Double, right: Double, bottom: Double, animate: Boolean) : JsMapViewCommand(
    script = "controller.setPadding({top: $top, left: $left, bottom: $bottom, right: $right}, $animate);",
    merger = FullReplaceStrategy()
)
