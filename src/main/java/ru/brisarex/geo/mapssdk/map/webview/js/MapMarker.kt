/*
 * Holds a marker's id, its size, its image alignment and the bitmap to draw.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import android.graphics.Bitmap

import ru.brisarex.geo.data.ImageAlignment

internal data class MapMarker(
    val id: String,
    val width: Int,
    val height: Int,
    val alignment: ImageAlignment,
    val image: Bitmap,
)
