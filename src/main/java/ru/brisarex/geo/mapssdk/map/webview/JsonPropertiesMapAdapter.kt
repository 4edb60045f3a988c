/*
 * Turns a property map into a JSON string through Moshi's Map adapter.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi

class JsonPropertiesMapAdapter(private val moshi: Moshi) {

    fun toJson(map: Map<String, Any?>): String {
        return moshi.adapter(Map::class.java).toJson(map)
    }
}
