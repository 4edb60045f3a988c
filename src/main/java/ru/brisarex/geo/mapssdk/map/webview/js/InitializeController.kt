/*
 * Wraps a caller-supplied script unchanged as a command with NoMergeStrategy.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class InitializeController(script: String) : JsMapViewCommand(script = script, merger = NoMergeStrategy())
