package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

/**
 * Смоделировать долгое нажатие на карту
 */
internal class MapLongTap(screenLocation: ScreenLocation) : JsMapViewCommand(
    "controller.longTap([${screenLocation.x},${screenLocation.y}]);",
    merger = NoMergeStrategy()
)
