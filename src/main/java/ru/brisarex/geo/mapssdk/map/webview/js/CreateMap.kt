/*
 * Produces the script that creates the map into a page-level var map instead of calling
 * controller, passing the apiKey as accessToken, the base API URL, the start center as [longitude,
 * latitude], the style name and the zoom.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.MapViewConfig
import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class CreateMap(config: MapViewConfig, baseApiUrl: String) : JsMapViewCommand(
    script = "var map = createMap({" +
            "accessToken: '${config.apiKey}'," +
            "baseApiUrl: '${baseApiUrl}'," +
            "center: [${config.startOptions.center.longitude}, ${config.startOptions.center.latitude}]," +
            "style: '${config.startOptions.style.styleName}'," +
            "zoom: ${config.startOptions.zoomLevel}" +
            "});",
    merger = NoMergeStrategy()
)
