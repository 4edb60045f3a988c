/*
 * Turns a list of marker entities into Base64 text holding a JSON array of markers for the web
 * map. Each marker's image source is first turned into a MapMarker by the image converter. Its
 * image is then registered with the scheme handler, and the returned value, as a string, becomes
 * the marker's image field. The finished JSON string is converted to UTF-8 bytes and
 * Base64-encoded.
 */
package ru.brisarex.geo.mapssdk.map.webview.utils

import android.util.Base64
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ru.brisarex.geo.data.BitmapSrc
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.PresetSrc
import ru.brisarex.geo.data.ResourceSrc
import ru.brisarex.geo.mapssdk.map.webview.JsonMarker
import ru.brisarex.geo.mapssdk.map.webview.SchemeHandler
import ru.brisarex.geo.mapssdk.map.webview.utils.base64converters.MarkerImageToMapMarkerConverter

internal class MarkersToJsonConverter(private val moshi: Moshi, private val imageConverter: MarkerImageToMapMarkerConverter) {

    fun convert(markers: List<MarkerEntity>, schemeHandler: SchemeHandler): String {
        // The parameterized List<JsonMarker> type lets Moshi serialize each element with the
        // JsonMarker adapter; an empty list yields "[]", which encodes to "W10=".
        return moshi.adapter<List<JsonMarker>>(
            Types.newParameterizedType(MutableList::class.java, JsonMarker::class.java)
        ).toJson(
            markers.map { it ->
                when (val img = it.imageSrc) {
                    is BitmapSrc -> imageConverter.convert(
                        img.bitmap, it.id, it.alignment
                    )

                    is PresetSrc -> imageConverter.convert(
                        img.image, it.id, it.alignment
                    )

                    is ResourceSrc -> imageConverter.convert(
                        img.resId, it.id, it.alignment
                    )
                }.let { map ->
                    JsonMarker(
                        id = map.id,
                        image = schemeHandler.addMarker(map.id, map.image).toString(),
                        coords = arrayOf(it.coordinates.longitude.toString(), it.coordinates.latitude.toString()),
                        width = map.width,
                        height = map.height,
                        offsetX = map.alignment._offsetX,
                        offsetY = map.alignment._offsetY,
                    )
                }
            }
        )
            .toByteArray()
            .let {
                // NO_WRAP keeps the result on a single line with no newline characters inserted
                // every 76 characters.
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
    }
}
