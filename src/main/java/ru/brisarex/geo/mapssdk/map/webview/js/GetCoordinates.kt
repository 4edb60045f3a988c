/*
 * Asks controller.getCoordinates for the map position at screen point [x, y], handing onResult to
 * the base command with NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class GetCoordinates(point: ScreenLocation, onResult: l_2<String, Unit>) : JsMapViewCommand(script = "controller.getCoordinates([${point.x},${point.y}]);", merger = NoMergeStrategy(), onResult = onResult)
