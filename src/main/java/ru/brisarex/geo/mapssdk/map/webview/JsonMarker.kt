/*
 * Marker description carried through Moshi as JSON: an id, an image string, coordinates as
 * strings, a width and height, and an X/Y offset.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonMarker(
    @Json(name = "id") val id: String,
    @Json(name = "image") val image: String,
    @Json(name = "coords") val coords: Array<String>,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "offsetX") val offsetX: Int,
    @Json(name = "offsetY") val offsetY: Int
)
