package debug.util

import java.util.Collections
import java.util.WeakHashMap

/**
 * Concurrent map whose keys are held weakly, so entries go away once a key is collected.
 * [weakRefQueue] marks the maps whose stale entries are purged as keys are collected.
 */
class ContinuationOperationsList(val weakRefQueue: Boolean) {
    private val map: MutableMap<Any, Any?> = Collections.synchronizedMap(WeakHashMap())

    operator fun get(key: Any): Any? = map[key]

    fun put(key: Any, value: Any?): Any? = map.put(key, value)

    fun remove(key: Any): Any? = map.remove(key)

    val size: Int get() = map.size
}
