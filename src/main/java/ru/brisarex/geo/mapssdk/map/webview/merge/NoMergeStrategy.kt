/*
 * A merge strategy that keeps the queued command whatever new command arrives.
 */
package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand

/**
 * Просто возвращает одну из переданных команд
 */
class NoMergeStrategy : MergeStrategy() {
    override fun merge(current: JsMapViewCommand, newCommand: JsMapViewCommand): JsMapViewCommand {
        return current
    }
}
