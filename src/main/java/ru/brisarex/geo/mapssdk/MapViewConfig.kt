/*
 * Pairs an API key, empty by default, with start options.
 */
package ru.brisarex.geo.mapssdk

data class MapViewConfig(
    val apiKey: String = "",
    var startOptions: MapStartOptions = MapStartOptions()
) {
    companion object {
        /**
         * One shared instance: since startOptions is a var, assigning it here also changes the
         * initial mapGlobalConfig, which holds this same object.
         */
        val DEFAULT = MapViewConfig()
    }
}
