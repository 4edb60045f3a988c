/*
 * Reads and writes JsonMarker objects as JSON objects keyed by its seven property names. fromJson
 * matches each key against a prebuilt options table and stores the value in a nullable local. It
 * builds the marker only after endObject, so the key order in the input does not matter. Three
 * delegate adapters taken from the Moshi instance do the value work: one for strings, one for
 * string arrays and one for ints. toJson writes the same seven keys in declaration order.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class JsonMarkerJsonAdapter(moshi: Moshi) : JsonAdapter<JsonMarker>() {
    /**
     * Positions in this list are the case numbers selectName returns below, so reordering it
     * requires reordering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "image", "coords", "width",
        "height", "offsetX", "offsetY")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
        moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "coords")

    /**
     * One int adapter serves all four numeric fields; the property name passed in only labels
     * lookup errors.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    override fun toString(): String = "GeneratedJsonAdapter(JsonMarker)"

    override fun fromJson(reader: JsonReader): JsonMarker {
        reader.beginObject()

        var id: String? = null
        var image: String? = null
        var coords: Array<String>? = null
        var width: Int? = null
        var height: Int? = null
        var offsetX: Int? = null
        var offsetY: Int? = null
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            // An explicit JSON null for any known key throws at once, while an absent key only
            // throws after the loop, through missingProperty.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image",
                        "image", reader)
                2 -> coords = arrayOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coords",
                        "coords", reader)
                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
                        reader)
                4 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                5 -> offsetX = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetX",
                        "offsetX", reader)
                6 -> offsetY = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetY",
                        "offsetY", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No property has a default, so input missing keys aborts on the first absent one in this
        // order; e.g. input holding only id reports image.
        return JsonMarker(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            image = image ?: throw Util.missingProperty("image", "image", reader),
            coords = coords ?: throw Util.missingProperty("coords", "coords", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            offsetX = offsetX ?: throw Util.missingProperty("offsetX", "offsetX", reader),
            offsetY = offsetY ?: throw Util.missingProperty("offsetY", "offsetY", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: JsonMarker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.name("coords")
        arrayOfStringAdapter.toJson(writer, value_.coords)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("offsetX")
        intAdapter.toJson(writer, value_.offsetX)
        writer.name("offsetY")
        intAdapter.toJson(writer, value_.offsetY)
        writer.endObject()
    }
}
