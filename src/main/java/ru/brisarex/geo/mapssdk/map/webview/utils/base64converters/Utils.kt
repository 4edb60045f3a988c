/*
 * Sizes marker images in density-independent units for MapMarker, rendering drawable resources to
 * bitmaps when needed.
 */
package ru.brisarex.geo.mapssdk.map.webview.utils.base64converters

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap
import ru.brisarex.geo.data.ImageAlignment
import ru.brisarex.geo.mapssdk.map.webview.js.MapMarker

internal object Utils {

    private fun pxToDp(px: Float): Float {
        // Uses the system display density, not the given context's; e.g. a 100 px wide bitmap at
        // density 3.0 gives 33.33, which the caller truncates to 33.
        val densityDpi = Resources.getSystem().displayMetrics.density
        return px / densityDpi
    }

    fun bitmapToMapMarker(image: Bitmap, id: String, alignment: ImageAlignment) = MapMarker(
        id, pxToDp(image.width.toFloat()).toInt(), pxToDp(image.height.toFloat()).toInt(), alignment, image
    )

    fun resIdToMapMarker(context: Context, drawableResId: Int, id: String, alignment: ImageAlignment): MapMarker {
        val imageView = AppCompatImageView(context)
        imageView.setImageResource(drawableResId)
        // The bitmap takes the drawable's intrinsic size, which then passes through the same
        // px-to-dp sizing as caller-supplied bitmaps.
        return bitmapToMapMarker(imageView.drawable.toBitmap(), id, alignment)
    }
}
