/*
 * Turns LineLayer values into JSON by passing the writer and the layer, which may be null, to
 * layerToJson. fromJson returns null without reading, so this adapter only writes.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import ru.brisarex.geo.data.layers.LineLayer

class JsonLineLayerAdapter : JsonAdapter<LineLayer>(), MapLayerAdapter {

    @ToJson
    override fun toJson(writer: JsonWriter, layer: LineLayer?) {
        return layerToJson(writer, layer)
    }

    @FromJson
    override fun fromJson(reader: JsonReader): LineLayer? {
        return null
    }
}
