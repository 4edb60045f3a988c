// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a file store whose value can also be watched as a flow; each successful write is emitted.
package com.vk.push.core.filedatastore.flow

import com.vk.push.core.filedatastore.FileDataStore
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.JsonSerializer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FlowableFileDataStoreImpl<T : JsonSerializer>(
    private val store: JsonSerializableFileDataStoreImpl<T>,
) : FileDataStore<T> {
    private val state = MutableStateFlow<T?>(null)

    val flow: StateFlow<T?> get() = state

    override suspend fun read(): T? = store.read().also { state.value = it }

    override suspend fun write(value: T): Boolean = store.write(value).also { if (it) state.value = value }

    override suspend fun clear() {
        store.clear()
        state.value = null
    }
}
