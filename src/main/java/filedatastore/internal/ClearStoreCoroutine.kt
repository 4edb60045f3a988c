/*
 * Forwards each suspending execute call straight to clear on the wrapped store.
 */
package filedatastore.internal

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl

class ClearStoreCoroutine(
    private val store: JsonSerializableFileDataStoreImpl<*>,
) {
    suspend fun execute() {
        store.clear()
    }
}
