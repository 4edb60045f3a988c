/*
 * Holds one event read from JSON by JsonEventJsonAdapter, which the @JsonClass annotation has
 * Moshi generate and look up for this type. Every property has a default, so a key missing from
 * the payload takes that default. A key that is present but holds JSON null throws instead.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class JsonEvent(@Json(name = "bearing") var bearing: Double = 0.0,
                                    @Json(name = "coords") var coords: Coords = Coords(0.0, 0.0),
                                    @Json(name = "uiCoords") var screenCoords: Array<Double> = arrayOf(0.0, 0.0),
                                    @Json(name = "type") var type: TypeJson = TypeJson.None,
                                    @Json(name = "userInitiated") var userInitiated: Boolean = false,
                                    @Json(name = "zoom") var zoom: Double = 0.0,
                                    @Json(name = "markerId") var markerId: String = "",
                                    @Json(name = "bounds") val bounds: MapBounds = MapBounds(),
                                    @Json(name = "scale") val scale: Double = 0.0,
                                    @Json(name = "center") val center: Coords = Coords(0.0, 0.0),
)
