/*
 * Encodes a byte array as standard Base64 text on a single line, without line breaks.
 */
package ru.brisarex.geo.mapssdk.map.webview.utils.base64converters

import android.util.Base64

internal class ByteArrayToBase64Converter {

    fun convert(byteArray: ByteArray): String {
        return byteArray.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }
}
