/*
 * Writes a CircleSource as JSON by delegating to sourceToJson.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import ru.brisarex.geo.data.layers.CircleSource

class JsonCircleSourceAdapter : JsonAdapter<CircleSource>(), MapSourceAdapter {

    @Suppress("UNUSED", "RedundantNullableReturnType", "ReplaceNullCheckWithElvisOperator")
    @FromJson
    override fun fromJson(reader: JsonReader): CircleSource? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: CircleSource?) = sourceToJson(writer, value)
}
