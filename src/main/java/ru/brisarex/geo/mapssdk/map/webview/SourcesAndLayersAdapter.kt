/*
 * Converts a list to a JSON string through the injected Moshi instance's a for List.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi

class SourcesAndLayersAdapter(
    private val moshi: Moshi
) {
    fun toJson(list: List<*>): String{
        return moshi.a(List::class.java).toJson(list)
    }
}
