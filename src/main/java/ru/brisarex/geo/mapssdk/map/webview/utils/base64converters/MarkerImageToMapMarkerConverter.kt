/*
 * Builds MapMarker values from three image kinds: a preset MarkerImage, a drawable resource id or
 * a Bitmap. A preset is first mapped to a bundled drawable and then goes through the resource
 * path. Resources are rendered to bitmaps by Utils, and bitmaps are sized by Utils directly, so
 * all three paths end in the same sizing code.
 */
package ru.brisarex.geo.mapssdk.map.webview.utils.base64converters

import android.content.Context
import android.graphics.Bitmap
import ru.brisarex.geo.data.ImageAlignment
import ru.brisarex.geo.data.MarkerImage
import ru.brisarex.geo.mapssdk.R
import ru.brisarex.geo.mapssdk.map.webview.js.MapMarker
import java.lang.ref.WeakReference

internal class MarkerImageToMapMarkerConverter(
    private val contextWeakRef: WeakReference<Context>
) {

    fun convert(image: MarkerImage, id: String, alignment: ImageAlignment): MapMarker {
        return when (image) {
            MarkerImage.Photo -> R.drawable.ic_mail_electric_photo
            MarkerImage.Pin -> R.drawable.ic_mail_electric_pin
            MarkerImage.Target -> R.drawable.ic_mail_electric_target
            MarkerImage.Star -> R.drawable.ic_mail_electric_star
            MarkerImage.Person -> R.drawable.ic_mail_electric_person
            MarkerImage.Warning -> R.drawable.ic_mail_electric_warning
            MarkerImage.Info -> R.drawable.ic_mail_electric_info
        }.let {
           convert(it, id, alignment)
        }
    }

    /**
     * The context is held weakly, so this throws NullPointerException if it has already been
     * collected when a preset or resource marker is converted.
     */
    fun convert(drawableId: Int, id: String, alignment: ImageAlignment): MapMarker {
        return Utils.resIdToMapMarker(contextWeakRef.get()!!, drawableId, id, alignment)
    }

    fun convert(image: Bitmap, id: String, alignment: ImageAlignment): MapMarker {
        return Utils.bitmapToMapMarker(image, id, alignment)
    }
}
