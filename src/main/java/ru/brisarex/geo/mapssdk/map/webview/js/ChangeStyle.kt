/*
 * Builds a controller.changeStyle call with the quoted style name, using FullReplaceStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.data.MapStyle
import ru.brisarex.geo.mapssdk.map.webview.merge.FullReplaceStrategy

class ChangeStyle(style: MapStyle) :
    JsMapViewCommand(
        script = "controller.changeStyle('${style.styleName}');",
        merger = FullReplaceStrategy()
    )
