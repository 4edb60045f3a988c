package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

// Moshi's JsonWriter/JsonReader calls under the short names the adapters of this package use.

internal fun JsonWriter.c(): JsonWriter = beginObject()

internal fun JsonWriter.n(): JsonWriter = endObject()

internal fun JsonWriter.w(name: String): JsonWriter = name(name)

internal fun JsonWriter.X(value: String?): JsonWriter = value(value)

internal fun JsonWriter.H(): JsonWriter = nullValue()

internal fun JsonReader.c() = beginObject()

internal fun JsonReader.k() = endObject()

internal fun JsonReader.t(): Boolean = hasNext()

internal fun JsonReader.Y(options: JsonReader.Options): Int = selectName(options)

internal fun JsonReader.a0() = skipName()

internal fun JsonReader.b0() = skipValue()
