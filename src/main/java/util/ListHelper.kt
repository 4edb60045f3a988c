package util

/** List helpers for SDK callers. */
object ListHelper {
    /** A read-only list holding just [item]. */
    @JvmStatic
    fun <T> wrap(item: T): List<T> = listOf(item)
}
