/*
 * The Moshi-generated adapter reads the JSON fields "lat" and "lng" into two required Double
 * properties.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsResultGetCoordinates(
    @Json(name = "lat")
    val latitude: Double,
    @Json(name = "lng")
    val longitude: Double
)
