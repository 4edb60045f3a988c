/*
 * Combines zoom steps into a queued zoom-in. Another zoom-in adds its step and a zoom-out
 * subtracts it, both taking the new command's animated flag, while an absolute zoom replaces it.
 */
package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand
import ru.brisarex.geo.mapssdk.map.webview.js.SetZoom
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomIn
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomOut

/**
 * Стратегия мержа для комманды увеличения зумма
 */
class ZoomInStrategy : MergeStrategy() {
    override fun merge(current: JsMapViewCommand, newCommand: JsMapViewCommand): JsMapViewCommand {
        // For example, ZoomIn(3) followed by ZoomOut(5) gives ZoomIn(-2), so the step can become
        // negative.
        current as ZoomIn
        return when (newCommand) {
            is ZoomIn -> ZoomIn(current.step + newCommand.step, newCommand.animated)
            is ZoomOut -> ZoomIn(current.step - newCommand.step, newCommand.animated)
            is SetZoom -> newCommand
            else -> current
        }
    }
}
