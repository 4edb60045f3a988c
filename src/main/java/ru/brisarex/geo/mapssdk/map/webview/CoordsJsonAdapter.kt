/*
 * Reads and writes Coords as a JSON object with "lat" and "lng" number fields through Moshi's
 * streaming reader and writer. fromJson records which keys appeared in a bit mask and fills any
 * absent ones from the Coords defaults. toJson always writes both fields.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import kotlin.collections.emptySet

import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "unused", "RedundantVisibilityModifier")
internal class CoordsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Coords>() {

    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(), "lat"
    )

    @Volatile
    private var constructorRef: Constructor<Coords>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Coords").append(')')
    }

    override fun fromJson(reader: JsonReader): Coords {
        var key = 0.0
        var err = 0.0
        // Each set bit marks a parameter that is still missing: bit 0 is lat (held in key) and bit
        // 1 is lng (held in err), and each bit is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    key = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lat", "lat", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    err = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lng", "lng", reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        // Clearing both bits gives -1 and ~1 and ~2 = -4, so both values came from the JSON and
        // are passed directly. For example, if only "lat" was seen the mask stays -2, and Kotlin's
        // defaults constructor fills lng with 0.0.
        return if (mask0 == -4) {
            Coords(lat = key, lng = err)
        } else {
            val localConstructorRef = constructorRef
                ?: Coords::class.java.getDeclaredConstructor(
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            localConstructorRef.newInstance(key, err, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Coords?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }
}
