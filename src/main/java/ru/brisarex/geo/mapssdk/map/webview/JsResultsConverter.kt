/*
 * Parses JSON strings into JsResultGetCoordinates or JsResultScreenLocation, asking moshi for an
 * adapter on each call. Any null that Moshi's fromJson returns is passed straight through to the
 * caller.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi

import ru.brisarex.geo.mapssdk.map.webview.js.JsResultGetCoordinates
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultScreenLocation

internal class JsResultsConverter(
    private val moshi: Moshi
) {

    fun convertToJsResultGetCoordinates(json: String): JsResultGetCoordinates? {
        return moshi.adapter(JsResultGetCoordinates::class.java)
            .fromJson(json)
    }

    fun convertToJsResultScreenLocation(json: String): JsResultScreenLocation? {
        return moshi.adapter(JsResultScreenLocation::class.java)
            .fromJson(json)
    }
}
