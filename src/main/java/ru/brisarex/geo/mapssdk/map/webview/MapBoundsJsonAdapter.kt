/*
 * Reads and writes MapBounds as a JSON object with keys _sw and _ne, each handled by the Coords
 * adapter taken from Moshi. fromJson records in a bitmask which keys it saw. When both keys were
 * present it calls the plain constructor. Otherwise it calls a reflective constructor that fills
 * the absent corners with their declared defaults. That constructor is looked up once and cached
 * in a volatile field.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapBoundsJsonAdapter(moshi: Moshi) : JsonAdapter<MapBounds>() {
    @Volatile
    private var constructorRef: Constructor<MapBounds>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("_sw", "_ne")

    private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter(Coords::class.java, emptySet(),
        "southwest")

    override fun toString(): String = "GeneratedJsonAdapter(MapBounds)"

    @Suppress("BooleanLiteralArgument")
    override fun fromJson(reader: JsonReader): MapBounds {
        reader.beginObject()
        var southwest: Coords? = null
        var northeast: Coords? = null
        // All bits start set; bit 0 clears when _sw is read and bit 1 when _ne is read, so a bit
        // still set marks a property that needs its default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    southwest = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("southwest",
                            "_sw", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    northeast = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("northeast",
                            "_ne", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both bits turns -1 into -4; e.g. only _sw present leaves -2, which takes the
        // defaults path.
        return if (mask0 == -4) {
            MapBounds(southwest as Coords, northeast as Coords)
        } else {
            // Some properties are missing: use the synthetic defaults constructor with the mask
            val localConstructor: Constructor<MapBounds> = this.constructorRef
                ?: MapBounds::class.java.getDeclaredConstructor(Coords::class.java, Coords::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that distinguishes this constructor
            // from the plain one.
            localConstructor.newInstance(southwest, northeast, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MapBounds?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_sw")
        coordsAdapter.toJson(writer, value_.southwest)
        writer.name("_ne")
        coordsAdapter.toJson(writer, value_.northeast)
        writer.endObject()
    }
}
