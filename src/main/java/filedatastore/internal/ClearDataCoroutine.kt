package filedatastore.internal

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import kotlinx.coroutines.sync.withLock

class ClearDataCoroutine(private val store: JsonSerializableFileDataStoreImpl<*>) {

    /**
     * Holding the store mutex keeps the reset and the write from interleaving with updates.
     * Returns false when writing fails.
     */
    suspend fun execute(): Boolean = store.mutex.withLock {
        // The store's field is reset before the file is emptied.
        store.i = null
        val writeResult = store.fileDataSource.setData("")
        writeResult.isSuccess
    }
}
