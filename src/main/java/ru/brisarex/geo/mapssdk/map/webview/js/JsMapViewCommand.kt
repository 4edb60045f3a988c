/*
 * Sealed base for WebView commands that holds the script, an optional string-result callback and a
 * merge strategy; mergeWith hands this command and a newer one to that strategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import kotlin.Function1 as l_2

import ru.brisarex.geo.mapssdk.map.webview.merge.MergeStrategy

sealed class JsMapViewCommand(
    val script: String,
    private val merger: MergeStrategy,
    val onResult: l_2<String, *>? = null
) {
    fun mergeWith(newCommand: JsMapViewCommand) =
        merger.merge(origin = this, new = newCommand)
}
