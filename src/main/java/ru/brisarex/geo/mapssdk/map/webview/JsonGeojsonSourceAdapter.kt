/*
 * Turns GeojsonSource values into JSON by passing the writer and the source, which may be null, to
 * sourceToJson. fromJson returns null without reading, so this adapter only writes.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import ru.brisarex.geo.data.layers.GeojsonSource

class JsonGeojsonSourceAdapter : JsonAdapter<GeojsonSource>(), MapSourceAdapter {

    @ToJson
    override fun toJson(writer: JsonWriter, source: GeojsonSource?) {
        return sourceToJson(writer, source)
    }

    @FromJson
    override fun fromJson(reader: JsonReader): GeojsonSource? {
        return null
    }
}
