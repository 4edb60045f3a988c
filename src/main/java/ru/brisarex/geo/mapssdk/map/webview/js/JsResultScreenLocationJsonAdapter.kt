/*
 * Maps a JSON object with numeric "x" and "y" keys to and from JsResultScreenLocation, reading
 * both through one Moshi Double adapter. Parsing fills nullable locals while the object is open,
 * ignores other keys and checks that both keys were present only after endObject. Writing emits
 * "x" then "y".
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class JsResultScreenLocationJsonAdapter(moshi: Moshi) : JsonAdapter<JsResultScreenLocation>() {
    /**
     * The order of this list gives the indices the parser branches on: 0 for "x" and 1 for "y".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "x")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(JsResultScreenLocation)")
    }

    override fun fromJson(reader: JsonReader): JsResultScreenLocation {
        var x: Double? = null
        var y: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> x = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                1 -> y = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader on the next key, so
                    // {"x":1,"z":[2],"y":3} still gives x=1.0 and y=3.0.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws here, so {"x": 5} fails because y is missing.
        return JsResultScreenLocation(
            x ?: throw Util.missingProperty("x", "x", reader),
            y ?: throw Util.missingProperty("y", "y", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: JsResultScreenLocation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        doubleAdapter.toJson(writer, value_.x)
        writer.name("y")
        doubleAdapter.toJson(writer, value_.y)
        writer.endObject()
    }
}
