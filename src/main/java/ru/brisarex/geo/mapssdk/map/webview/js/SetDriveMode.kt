package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

internal class SetDriveMode(enabled: Boolean) : JsMapViewCommand(
    script = "controller.setDriveMode($enabled);",
    merger = FullReplaceStrategy()
)
