package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Paddings (px) that the next camera move uses. */
internal class SetNextPadding(top: Double, left: Double, bottom: Double, right: Double) : JsMapViewCommand(
    script = "controller.setNextPadding({top: $top, left: $left, bottom: $bottom, right: $right});",
    merger = FullReplaceStrategy()
)
