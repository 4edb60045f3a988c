/*
 * Folds zoom commands into a queued absolute zoom. A relative step is added to or subtracted from
 * its level and keeps its animated flag, while a newer absolute zoom replaces it.
 */
package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand
import ru.brisarex.geo.mapssdk.map.webview.js.SetZoom
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomIn
import ru.brisarex.geo.mapssdk.map.webview.js.ZoomOut

/**
 * Стратегия мержа для комманды установки зумма
 */
class SetZoomStrategy : MergeStrategy() {
    override fun merge(current: JsMapViewCommand, newCommand: JsMapViewCommand): JsMapViewCommand {
        current as SetZoom
        // For example, SetZoom(10) followed by ZoomOut with step 2 gives SetZoom(8).
        return when (newCommand) {
            is ZoomIn -> SetZoom(current.zoom + newCommand.step, current.animated)
            is ZoomOut -> SetZoom(current.zoom - newCommand.step, current.animated)
            is SetZoom -> newCommand
            else -> current
        }
    }
}
