// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a FileDataStore keeping one JsonSerializer value as JSON in "<name>.json", cached in memory.
// Reads and writes hold [mutex]; the *Unsafe calls expect the caller to hold it.
package com.vk.push.core.filedatastore

import android.content.Context
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.data.repository.IssueKey
import com.vk.push.core.filedatastore.migration.Migration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class JsonSerializableFileDataStoreImpl<T : JsonSerializer>(
    context: Context,
    name: String,
    private val deserializer: JsonDeserializer<T>,
    private val migration: Migration,
    private val crashReporterRepository: CrashReporterRepository,
    /** When set, a cached value is trusted and the file is read only once. */
    private val strictCachingMode: Boolean,
    @Suppress("unused") private val androidXStorageMode: Boolean,
) : FileDataStore<T> {

    /** The store's name; the file is "<name>.json". */
    @JvmField
    val a_3: String = name

    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmField
    val mutex: Mutex = Mutex()

    /** The cached value, null when not read yet or cleared. */
    @JvmField
    @Volatile
    var i: T? = null

    val fileDataSource: FileDataSource by lazy {
        FileDataSource(context.applicationContext, "$a_3.json", scope)
    }

    /** Reads the value (from the cache in strict mode); a failed read is reported and fails. */
    fun readUnsafe(): Result<T?> {
        i?.let { if (strictCachingMode) return Result.success(it) }
        return fileDataSource.getData().mapCatching { text ->
            val json = text.ifBlank { migration.migrate() }
            if (json.isNullOrBlank()) null else deserializer.fromJson(JSONObject(json))
        }.onSuccess { i = it }
            .onFailure { crashReporterRepository.nonFatalReport(it, IssueKey.FILE_DATA_STORE_ERROR) }
    }

    fun writeUnsafe(value: T): Result<Unit> =
        runCatching { value.toJson().toString() }
            .mapCatching { fileDataSource.setData(it).getOrThrow() }
            .onSuccess { i = value }
            .onFailure { crashReporterRepository.nonFatalReport(it, IssueKey.FILE_DATA_STORE_ERROR) }

    override suspend fun read(): T? = mutex.withLock { readUnsafe().getOrNull() }

    override suspend fun write(value: T): Boolean = mutex.withLock { writeUnsafe(value).isSuccess }

    override suspend fun clear() {
        mutex.withLock {
            i = null
            fileDataSource.setData("")
        }
    }
}
