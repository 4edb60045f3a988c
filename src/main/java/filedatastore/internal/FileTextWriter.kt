package filedatastore.internal

import com.vk.push.core.filedatastore.FileDataSource

/**
 * Writes [text] as UTF-8 into the file of [source].
 */
class FileTextWriter(private val source: FileDataSource, private val text: String) {

    /**
     * Any exception from the write is returned as a failed Result and never thrown.
     */
    fun write(): Result<Unit> = kotlin.runCatching {
        source.fileSource.writeText(text, Charsets.UTF_8)
    }
}
