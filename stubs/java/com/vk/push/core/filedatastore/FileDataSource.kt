// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the text of one file under the app's files dir ("vkpns" folder), created on first use.
package com.vk.push.core.filedatastore

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File

class FileDataSource(
    private val context: Context,
    val fileName: String,
    val scope: CoroutineScope,
) {
    /** The file itself; its folder is made when first asked for. */
    val fileSource: File by lazy { getOrCreateFile() }

    private fun getOrCreateFile(): File {
        val dir = File(context.filesDir, DIR)
        dir.mkdirs()
        val file = File(dir, fileName)
        if (!file.exists()) file.createNewFile()
        return file
    }

    /** The file's text; "" for a new file. */
    fun getData(): Result<String> = runCatching { fileSource.readText(Charsets.UTF_8) }

    fun setData(text: String): Result<Unit> = runCatching { fileSource.writeText(text, Charsets.UTF_8) }

    companion object {
        private const val DIR = "vkpns"

        /** The file of [source], made if missing (an accessor other SDK parts call). */
        @JvmStatic
        fun `_access$getOrCreateFile`(source: FileDataSource): File = source.getOrCreateFile()
    }
}
