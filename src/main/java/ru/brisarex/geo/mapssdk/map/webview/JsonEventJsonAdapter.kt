/*
 * Reads and writes JsonEvent for Moshi, handing each value to an adapter for its type that it gets
 * from the Moshi instance at construction, and mapping the JSON key uiCoords to screenCoords.
 * fromJson gathers fields into locals and clears one mask bit per key it sees. When all ten keys
 * were seen it calls the constructor directly; otherwise it goes through the reflective defaults
 * constructor. toJson writes all ten fields in the same key order. The cached constructor is the
 * only state that changes after construction.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class JsonEventJsonAdapter(
    moshi: Moshi
    ) : JsonAdapter<JsonEvent>() {


    /**
     * The key order fixes the case numbers in fromJson: "bearing" is case 0 and "center" is case
     * 9, and mask bit n belongs to case n.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "bearing",
            "coords",
            "uiCoords",
            "type",
            "userInitiated",
            "zoom",
            "markerId",
            "bounds",
            "scale",
            "center"
        )
    /**
     * One Double adapter serves bearing, zoom and scale, and coordsAdapter serves both coords and
     * center; the last argument names a property only for Moshi's messages.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "bearing")
    private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter(Coords::class.java, emptySet(), "coords")
    /**
     * The boxed Double element type yields Array<Double> of java.lang.Double objects, which
     * matches the property type rather than a primitive double array.
     */
    private val arrayOfDoubleAdapter: JsonAdapter<Array<Double>> =
        moshi.adapter(
            Util.GenericArrayTypeImpl(Double::class.javaObjectType),
            emptySet(),
            "screenCoords"
        )
    private val typeJsonAdapter: JsonAdapter<TypeJson> =
        moshi.adapter(TypeJson::class.java, emptySet(), "type")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "userInitiated")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "markerId")
    private val mapBoundsAdapter: JsonAdapter<MapBounds> =
        moshi.adapter(MapBounds::class.java, emptySet(), "bounds")

    @Volatile
    private var constructorRef: Constructor<JsonEvent>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(JsonEvent)".toString()
    }

    override fun fromJson(reader: JsonReader): JsonEvent {
        // The four primitive-typed locals start at 0.0 or false, not null, because the reflective
        // call cannot pass null into a primitive parameter; when their key is absent the mask
        // makes the constructor ignore these values.
        var bearing: Double? = 0.0
        var coords: Coords? = null
        var screenCoords: Array<Double>? = null
        var type: TypeJson? = null
        var userInitiated: Boolean? = false
        var zoom: Double? = 0.0
        var markerId: String? = null
        var bounds: MapBounds? = null
        var scale: Double? = 0.0
        var center: Coords? = null
        // All bits start set, and reading a key clears its bit, so any low bit still set after the
        // loop marks a property left to its default.
        var mask0 = -1
        reader.c()
        while (reader.t()) {
            when (reader.Y(options)) {
                -1 -> {
                    reader.a0()
                    reader.b0()
                }
                0 -> {
                    // A JSON null for a present key throws rather than falling back to the
                    // default; the message names both the property and the key.
                    bearing = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "bearing",
                            "bearing",
                            reader
                        )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    coords = coordsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("coords", "coords", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // The message names the property screenCoords and the key uiCoords separately
                    // because the two differ.
                    screenCoords = arrayOfDoubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "screenCoords",
                            "uiCoords",
                            reader
                        )
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    type = typeJsonAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    userInitiated = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "userInitiated",
                            "userInitiated",
                            reader
                        )
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    zoom = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("zoom", "zoom", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    markerId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("markerId", "markerId", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    bounds = mapBoundsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bounds", "bounds", reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    scale = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("scale", "scale", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    center = coordsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("center", "center", reader)
                    mask0 = mask0 and 512.inv()
                }
            }
        }
        reader.k()
        // -1024 is -1 with bits 0 to 9 cleared, meaning all ten keys were seen, so every local is
        // non-null and the !! assertions hold.
        if (mask0 == -1024) {
            return JsonEvent(
                bearing = bearing!!,
                coords = coords!!,
                screenCoords = screenCoords!!,
                type = type!!,
                userInitiated = userInitiated!!,
                zoom = zoom!!,
                markerId = markerId!!,
                bounds = bounds!!,
                scale = scale!!,
                center = center!!
            )
        }
        // Matches the Kotlin defaults constructor: the ten property types, an Int bit mask, then
        // the marker type. The primitive parameters need javaPrimitiveType to match.
        val localConstructor: Constructor<JsonEvent> =
            this.constructorRef ?: JsonEvent::class.java.getDeclaredConstructor(
                Double::class.javaPrimitiveType, Coords::class.java, Array<Double>::class.java,
                TypeJson::class.java, Boolean::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                String::class.java, MapBounds::class.java, Double::class.javaPrimitiveType,
                Coords::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: a payload with only bearing and zoom leaves mask0 = -1 and not 1 and not 32 =
        // -34. Coords, screenCoords and the other unset properties then take the defaults declared
        // in JsonEvent, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            bearing, coords, screenCoords, type, userInitiated, zoom, markerId, bounds, scale, center, mask0,
            null
        )
    }

    /**
     * A null value throws rather than writing JSON null; callers must wrap this adapter with
     * nullSafe() to write nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: JsonEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.w("bearing")
        doubleAdapter.toJson(writer, value_.bearing)
        writer.w("coords")
        coordsAdapter.toJson(writer, value_.coords)
        writer.w("uiCoords")
        arrayOfDoubleAdapter.toJson(writer, value_.screenCoords)
        writer.w("type")
        typeJsonAdapter.toJson(writer, value_.type)
        writer.w("userInitiated")
        booleanAdapter.toJson(writer, value_.userInitiated)
        writer.w("zoom")
        doubleAdapter.toJson(writer, value_.zoom)
        writer.w("markerId")
        stringAdapter.toJson(writer, value_.markerId)
        writer.w("bounds")
        mapBoundsAdapter.toJson(writer, value_.bounds)
        writer.w("scale")
        doubleAdapter.toJson(writer, value_.scale)
        writer.w("center")
        coordsAdapter.toJson(writer, value_.center)
        writer.n()
    }

}
