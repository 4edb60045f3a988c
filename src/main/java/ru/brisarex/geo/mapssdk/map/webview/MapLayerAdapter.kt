/*
 * Converts map layers into JSON objects with id, sourceID, type and paint keys. layerToJson writes
 * the scalar fields directly and embeds the paint map built by propertiesAsMap. toJsType maps the
 * rendering type to its lowercase string. Each paint value is either a literal or a two-element
 * list ["get", field] naming a source field.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter
import ru.brisarex.geo.data.layers.FillPaintProperties
import ru.brisarex.geo.data.layers.Layer
import ru.brisarex.geo.data.layers.LinePaintProperties
import ru.brisarex.geo.data.layers.PaintColor
import ru.brisarex.geo.data.layers.PaintOpacity
import ru.brisarex.geo.data.layers.PaintProperties
import ru.brisarex.geo.data.layers.RenderingType

interface MapLayerAdapter {

    fun layerToJson(writer: JsonWriter, layer: Layer?) {
        if (layer == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        writer.value(layer.layerId)
        writer.name("sourceID")
        writer.value(layer.sourceId)
        writer.name("type")
        writer.value(toJsType(layer.type))
        writer.name("paint")
        // jsonValue writes the Map and its nested lists as raw JSON values, not as a quoted
        // string.
        writer.jsonValue(propertiesAsMap(layer.paintProperties))
        writer.endObject()
    }

    companion object {

        /**
         * A custom color or opacity is emitted as its raw value; any other variant is cast to the
         * source variant and becomes ["get", field].
         */
        fun propertiesAsMap(properties: PaintProperties): Map<String, Any?> = when (properties) {
            is FillPaintProperties ->
                mutableMapOf(
                    "fill-color" to when (val fillColor = properties.fillColor) {
                        is PaintColor.CustomColor -> fillColor.color
                        else -> listOf(
                                "get", (fillColor as PaintColor.SourceColor).colorField)
                    },
                    "fill-opacity" to when (val fillOpacity = properties.fillOpacity) {
                        is PaintOpacity.CustomOpacity -> fillOpacity.opacity
                        else ->
                            listOf("get", (fillOpacity as PaintOpacity.SourceOpacity).opacityField)
                    }
                )
            is LinePaintProperties ->
                mutableMapOf<String, Any?>(
                    "line-color" to when (val lineColor = properties.lineColor) {
                        is PaintColor.CustomColor -> lineColor.color
                        else -> listOf(
                            "get", (lineColor as PaintColor.SourceColor).colorField)
                    },
                    "line-width" to properties.lineWidth,
                    "line-opacity" to when (val lineOpacity = properties.lineOpacity) {
                        is PaintOpacity.CustomOpacity -> lineOpacity.opacity
                        else ->
                            listOf("get", (lineOpacity as PaintOpacity.SourceOpacity).opacityField)
                    }
                ).apply {
                    // A dash pair is written only when both parts are positive; e.g. (4, 2) gives
                    // [4, 2], while (0, 2) leaves line-dasharray out.
                    val dash = properties.lineDasharray
                    if (dash.first > 0 && dash.second > 0) {
                        put("line-dasharray", listOf(dash.first, dash.second))
                    }
                }.apply {
                    // With stops (0.0, red) and (1.0, blue) this yields ["interpolate",
                    // ["linear"], ["line-progress"], 0.0, red, 1.0, blue], with the stops
                    // flattened after the three header items; a null gradient leaves the key out.
                    properties.lineGradient?.let { lineGradient ->
                        put(
                            "line-gradient", listOf(
                            "interpolate",
                            listOf("linear"),
                            listOf("line-progress")
                        ) +
                                lineGradient.stops.map { stop ->
                                    listOf(stop.offset, stop.color)
                                }.flatten())
                    }
                }
        }

        /**
         * The when has no else branch, so it must cover every RenderingType; a new type needs its
         * string added here before this compiles.
         */
        fun toJsType(type: RenderingType): String = when (type) {
            RenderingType.Fill -> "fill"
            RenderingType.Line -> "line"
        }
    }
}
