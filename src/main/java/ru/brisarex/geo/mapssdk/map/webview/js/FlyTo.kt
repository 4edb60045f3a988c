/*
 * Builds a controller.flyTo options object from a position and MapCameraOptions, with the center
 * as [longitude, latitude] and paddingStart and paddingEnd mapped to left and right.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.LatLon
import ru.brisarex.geo.data.MapCameraOptions
import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

/**
 * Unset values are filled in within the script itself: zoom becomes controller.map.getZoom(),
 * which is read in the page at run time, duration becomes 2000, and bearing or any padding becomes
 * JavaScript null.
 */
class FlyTo(
    latLon: LatLon,
    animation: Boolean,
    cameraOptions: MapCameraOptions,
    duration: Int? = null
) : JsMapViewCommand(
    script = "controller.flyTo({" +
            "center: " + "[${latLon.longitude}, ${latLon.latitude}], " +
            "zoom: " + (cameraOptions.zoom ?: "controller.map.getZoom()") + ", " +
            "animate: ${animation}, " +
            "duration: ${duration ?: "2000"}, " +
            "curve: ${cameraOptions.curve.curve}, " +
            "bearing: ${cameraOptions.bearing ?: "null"}," +
            "padding: {" +
            "top: ${cameraOptions.paddingTop ?: "null"}, " +
            "left: ${cameraOptions.paddingStart ?: "null"}, " +
            "right: ${cameraOptions.paddingEnd ?: "null"}, " +
            "bottom: ${cameraOptions.paddingBottom ?: "null"}}});",
    merger = FullReplaceStrategy()
)
