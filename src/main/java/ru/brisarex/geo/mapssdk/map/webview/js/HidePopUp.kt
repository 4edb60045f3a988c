/*
 * Builds a controller.hidePopup call for one marker id, using NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class HidePopUp(markerId: String) : JsMapViewCommand(script = "controller.hidePopup('$markerId');", merger = NoMergeStrategy())
