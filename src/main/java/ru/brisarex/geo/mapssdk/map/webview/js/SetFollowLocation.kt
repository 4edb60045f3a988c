package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/** Keeps the camera on the current-location marker, or stops doing so. */
internal class SetFollowLocation(follow: Boolean) : JsMapViewCommand(
    script = "controller.setFollowLocation($follow);",
    merger = FullReplaceStrategy()
)
