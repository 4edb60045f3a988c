/*
 * Runs a read, transform and write on the store under its mutex, so no other locked call can come
 * between them.
 */
package filedatastore.internal

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.JsonSerializer
import kotlinx.coroutines.sync.withLock

class UpdateDataCoroutine<T : JsonSerializer>(
    private val store: JsonSerializableFileDataStoreImpl<T>,
    private val transform: (T?) -> T?
) {

    suspend fun execute(): Boolean = store.mutex.withLock {
        val current = store.readUnsafe()
        // A failed read reaches transform as null, and a null result skips the write and returns
        // false.
        val transformed = transform(current.getOrNull())
            ?: return@withLock false

        val result = store.writeUnsafe(transformed)
        return@withLock result.isSuccess
    }

}
