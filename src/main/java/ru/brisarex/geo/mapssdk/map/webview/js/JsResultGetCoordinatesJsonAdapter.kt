/*
 * Maps a JSON object with numeric "lat" and "lng" keys to and from JsResultGetCoordinates, using
 * one Moshi Double adapter for both fields. Reading puts each key's value into a nullable local,
 * skips unknown keys and builds the result only after the object closes. Writing emits both keys
 * in a fixed order.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * {
 *     "lat": 55.751244,
 *     "lng": 37.618423
 * }
 * ```
 */
internal class JsResultGetCoordinatesJsonAdapter(moshi: Moshi) : JsonAdapter<JsResultGetCoordinates>() {
    /**
     * selectName returns a name's position in this list, so 0 means "lat" and 1 means "lng" in the
     * branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "latitude")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(JsResultGetCoordinates)")
    }

    override fun fromJson(reader: JsonReader): JsResultGetCoordinates {
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once; if a key repeats, the later value overwrites
                // the earlier one.
                0 -> latitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("latitude", "lat", reader)
                1 -> longitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("longitude", "lng", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null and throws here, so {"lng": 37.6}
        // fails because latitude is missing.
        return JsResultGetCoordinates(
            latitude ?: throw Util.missingProperty("latitude", "lat", reader),
            longitude ?: throw Util.missingProperty("longitude", "lng", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: JsResultGetCoordinates?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.endObject()
    }
}
