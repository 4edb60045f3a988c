package ru.brisarex.geo.mapssdk.map.webview.merge

import ru.brisarex.geo.mapssdk.map.webview.js.JsMapViewCommand
import java.util.LinkedList
import java.util.Queue

class MapCommandsMerger {

    fun mergeCommands(
        queue: Queue<JsMapViewCommand>,
        newCommand: JsMapViewCommand
    ): Queue<JsMapViewCommand> {
        var wasMerged = false
        // Each queued command is offered the new one; a result unequal to the original counts as
        // absorbing it, possibly in several entries.
        val list = queue.map { mapOperation ->
            val mergeObject = mapOperation.mergeWith(newCommand)
            if (mergeObject != mapOperation) {
                wasMerged = true
            }
            mergeObject
        }
        val linkedList = LinkedList(list)
        // The new command is queued on its own only if no queued command absorbed it
        if (wasMerged.not()) {
            // An empty queue always ends here, holding just the new command.
            linkedList.add(newCommand)
            linkedList.distinct()
        }
        return linkedList
    }
}
