/*
 * Keeps marker bitmaps keyed by a hash of their pixels and serves them to the WebView as PNG
 * responses. Three maps stay in step, with a per-hash count so that ids whose images have
 * identical pixels share one stored bitmap.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceResponse

import kotlin.Pair as h_2

import kotlin.collections.first as W
import kotlin.collections.mapOf as b

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Arrays

class SchemeHandler {
    private val markerIdToHash = HashMap<String, Int>()
    private val markerHashToData = HashMap<Int, Bitmap>()
    private val markerHashToCount = HashMap<Int, Int>()

    fun addMarker(id: String, image: Bitmap):Int? {
        runCatching {
            val pixels = IntArray(image.width * image.height)
            image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
            val hash = Arrays.hashCode(pixels)
            // Removing the id first keeps the count right on re-add: adding "a" twice with the
            // same image leaves the count at 1, not 2.
            removeMarker(id)
            markerIdToHash[id] = hash
            markerHashToData[hash] = image
            markerHashToCount[hash] = (markerHashToCount[hash] ?: 0) + 1
            return hash
        }.onFailure {
            return null
        }
        return null
    }

    fun createResponse(url: Uri): WebResourceResponse? {
        runCatching {
            // Only the first query parameter is read, whatever its name, and its value is parsed
            // as the hash; a missing parameter, a non-number or an unknown hash throws and ends in
            // null.
            val hashName = url.queryParameterNames.W()
            val hashId = url.getQueryParameter(hashName)!!.toInt()
            val bitmap = markerHashToData[hashId]!!
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val jpeg = baos.toByteArray()
            // The wildcard Access-Control-Allow-Origin header lets page scripts from any origin
            // read the image.
            return WebResourceResponse(
                "image/png",
                "utf-8",
                200,
                "OK",
                b(h_2("Access-Control-Allow-Origin", "*")),
                ByteArrayInputStream(jpeg)
            )
        }
        return null
    }

    fun removeAll() {
        markerIdToHash.clear()
        markerHashToData.clear()
        markerHashToCount.clear()
    }

    fun removeMarker(id: String) {
        val hashId = markerIdToHash[id]
        if (hashId != null) {
            markerIdToHash.remove(id)
            val countMarkers = markerHashToCount[hashId] ?: 0
            // Example: two ids added with identical pixels give a count of 2; removing one leaves
            // 1 and keeps the bitmap, and removing the other drops both entries.
            if (countMarkers > 1)
                markerHashToCount[hashId] = countMarkers - 1
            else {
                markerHashToCount.remove(hashId)
                markerHashToData.remove(hashId)
            }
        }
    }
}
