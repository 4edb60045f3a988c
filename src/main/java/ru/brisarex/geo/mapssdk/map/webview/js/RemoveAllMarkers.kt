package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

internal class RemoveAllMarkers : JsMapViewCommand(
    script = "controller.removeAllMarkers();",
    merger = NoMergeStrategy()
)
