/*
 * Supplies a Context-receiver property with one JSON file data store, built on first read from the
 * settings held here and then cached. Double-checked locking makes concurrent first reads share a
 * single instance.
 */
package filedatastore.internal

import android.content.Context
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.JsonSerializer
import com.vk.push.core.filedatastore.migration.Migration
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DataStoreDelegate<T : JsonSerializer>(
    private val name: String,
    private val deserializer: JsonDeserializer<T>,
    private val migration: Migration,
    private val crashReporterRepository: CrashReporterRepository,
    private val strictCachingMode: Boolean,
    private val androidXStorageMode: Boolean,
) : ReadOnlyProperty<Context, JsonSerializableFileDataStoreImpl<T>> {
    /**
     * Volatile, so a store published inside the lock is visible to threads that take the lock-free
     * fast path.
     */
    @Volatile
    private var cachedStore: JsonSerializableFileDataStoreImpl<T>? = null

    /**
     * The store keeps the Context of the call that built it; later calls get that same store
     * whatever Context they pass.
     */
    override fun getValue(thisRef: Context, property: KProperty<*>): JsonSerializableFileDataStoreImpl<T> {
        return cachedStore ?: synchronized(this) {
            // Checked again under the lock because another thread may have cached a store while
            // this one waited.
            cachedStore ?: JsonSerializableFileDataStoreImpl(
                context = thisRef,
                name = name,
                deserializer = deserializer,
                migration = migration,
                crashReporterRepository = crashReporterRepository,
                strictCachingMode = strictCachingMode,
                androidXStorageMode = androidXStorageMode
            ).also { cachedStore = it }
        }
    }
}
