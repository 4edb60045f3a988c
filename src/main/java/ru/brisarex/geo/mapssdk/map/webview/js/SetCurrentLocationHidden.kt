package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

internal class SetCurrentLocationHidden(hidden: Boolean) : JsMapViewCommand(
    script = "controller.setCurrentLocationHidden($hidden);",
    merger = FullReplaceStrategy()
)
