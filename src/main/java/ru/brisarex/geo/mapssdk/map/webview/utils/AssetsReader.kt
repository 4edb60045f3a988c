package ru.brisarex.geo.mapssdk.map.webview.utils

import android.content.Context
import ru.brisarex.geo.data.InternalMapError
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import java.io.IOException

/**
 * Reads assets from the application structure.
 *
 * @param contextWeakReference context used to open the assets.
 * @param errorDispatcher dispatches errors.
 */
internal class AssetsReader(
    private val contextWeakReference: Context,
    private val errorDispatcher: ErrorDispatcher,
) {

    /**
     * Reads data from a file by its name and returns it as a string.
     *
     * @param file name of the file.
     *
     * @return data as a string.
     */
    fun readFromFile(file: String): String {
        // Returns an empty string when the asset cannot be opened or read; an IOException is
        // reported to errorDispatcher before that.
        try {
            return contextWeakReference?.assets?.open(file)?.let {
                // The buffer is sized from available() and the bytes are decoded as UTF-8.
                val buffer = ByteArray(it.available())
                it.read(buffer)
                it.close()
                String(buffer, Charsets.UTF_8)
            } ?: ""
        } catch (e: IOException) {
            errorDispatcher.reportError(InternalMapError(e))
            e.toString()
        }
        return ""
    }
}
