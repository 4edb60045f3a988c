/*
 * Registers a PolylineSource serializer with Moshi. Its toJson passes the writer and source
 * straight to sourceToJson, which does all the writing.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import ru.brisarex.geo.data.layers.PolylineSource

class JsonPolylineSourceAdapter : JsonAdapter<PolylineSource>(), MapSourceAdapter {

    @FromJson
    override fun fromJson(reader: JsonReader): PolylineSource? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, source: PolylineSource?) {
        sourceToJson(writer, source)
    }
}
