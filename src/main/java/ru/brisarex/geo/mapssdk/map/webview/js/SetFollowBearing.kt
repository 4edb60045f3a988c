package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Turns the map with the current-location marker's heading, or stops doing so. */
internal class SetFollowBearing(follow: Boolean) : JsMapViewCommand(
    script = "controller.setFollowBearing($follow);",
    merger = FullReplaceStrategy()
)
