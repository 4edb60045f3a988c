/*
 * Asks controller.getScreenCoordinates for the screen point of a position given as [longitude,
 * latitude], passing onResult through with NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class GetScreenCoordinates(latLon: LatLon, onResult: l_2<String, Unit>) : JsMapViewCommand(script = "controller.getScreenCoordinates([${latLon.longitude},${latLon.latitude}]);", merger = NoMergeStrategy(), onResult = onResult)
