package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand

/**
 * Возвращает новую команду если она такого же класса, иначе старую
 */
class FullReplaceStrategy : MergeStrategy() {
    /**
     * Exact runtime classes are compared, so a subclass never replaces the current command.
     */
    override fun merge(current: JsMapViewCommand, newCommand: JsMapViewCommand): JsMapViewCommand {
        return if (newCommand::class.java == current::class.java) {
            newCommand
        } else {
            current
        }
    }
}
