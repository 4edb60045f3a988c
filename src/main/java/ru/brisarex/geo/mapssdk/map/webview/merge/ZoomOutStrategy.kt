/*
 * Mirror of the zoom-in strategy. A zoom-out adds to the queued step, a zoom-in subtracts from it
 * with the new animated flag, and an absolute zoom replaces it.
 */
package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand
import ru.brisarex.geo.mapssdk.map.webview.js.SetZoom
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomIn
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomOut

/**
 * Стратегия мержа для комманды уменьшения зумма
 */
class ZoomOutStrategy : MergeStrategy() {
    override fun merge(current: JsMapViewCommand, newCommand: JsMapViewCommand): JsMapViewCommand {
        // For example, ZoomOut(2) followed by ZoomIn(2) gives ZoomOut(0), which still takes the
        // queued command's place.
        current as ZoomOut
        return when (newCommand) {
            is ZoomIn -> ZoomOut(current.step - newCommand.step, newCommand.animated)
            is ZoomOut -> ZoomOut(current.step + newCommand.step, newCommand.animated)
            is SetZoom -> newCommand
            else -> current
        }
    }
}
