/*
 * Builds a controller.addCluster call; suffix is passed before label, and a null for either one
 * appears as the quoted text 'null'.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import ru.brisarex.geo.mapssdk.map.webview.merge.NoMergeStrategy

class AddCluster(
    markersData: String,
    id: String,
    count: Int,
    label: String?,
    suffix: String?
) : JsMapViewCommand(
    script = "controller.addCluster('${markersData}', '${id}', ${count}, '${suffix}', '${label}');",
    merger = NoMergeStrategy()
)
