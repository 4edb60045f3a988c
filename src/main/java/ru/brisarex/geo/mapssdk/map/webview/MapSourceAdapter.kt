package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter

import ru.brisarex.geo.data.layers.CircleSource
import ru.brisarex.geo.data.layers.GeojsonSource
import ru.brisarex.geo.data.layers.MapDataSource
import ru.brisarex.geo.data.layers.PolylineSource


/**
 * Writes one source as JSON for the web map: its id, then a payload that depends on the source
 * type. A null source makes a single writer call and returns.
 */
interface MapSourceAdapter {
    fun sourceToJson(writer: JsonWriter, source: MapDataSource?) {
        if(source == null){
            writer.H()
            return
        }

        writer.c()
        writer.w("id").X(source.id)
        writer.w("type")
        writer.c()
        when (source) {
            is CircleSource -> writer.H()
            is GeojsonSource -> writer.w("geoJSON")
                .X(source.geojsonData.decodeToString())
            is PolylineSource -> writer.w("encodedString")
                .X(source.polylineData)
        }
        writer.n()
        writer.n()
    }
}
