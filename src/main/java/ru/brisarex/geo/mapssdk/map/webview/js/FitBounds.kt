/*
 * Turns north-west and south-east corners into [[west longitude, south latitude],[east longitude,
 * north latitude]]; for example, NW (56, 37) and SE (55, 38) give [[37, 55],[38, 56]].
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

class FitBounds(northWest: LatLon, southEast: LatLon, animation: Boolean) :
    JsMapViewCommand(
        script = "controller.fitBounds([[${northWest.longitude}, ${southEast.latitude}],[${southEast.longitude}, ${northWest.latitude}]], $animation);",
        merger = FullReplaceStrategy()
        )
