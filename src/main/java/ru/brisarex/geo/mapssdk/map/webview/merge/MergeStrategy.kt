package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand

/**
 * How a queued command takes in a newer one. Returns the command to keep in origin's place:
 * origin itself when new is not absorbed, otherwise a command that stands for both.
 */
abstract class MergeStrategy {
    abstract fun merge(origin: JsMapViewCommand, new: JsMapViewCommand): JsMapViewCommand
}
