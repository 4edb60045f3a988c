package app.collections

/** Copies of collections into the list types callers hand on. */
object CollectionUtils {
    @JvmStatic
    fun <T> toArrayList(items: Iterable<T>): ArrayList<T> = items.toCollection(ArrayList())

    @JvmStatic
    fun <T> toList(items: Iterable<T>): List<T> = items.toList()

    @JvmStatic
    fun <T> toMutableList(items: Iterable<T>): MutableList<T> = items.toMutableList()

    /** Kotlin's first + second: a new list of the first entries followed by the second. */
    @JvmStatic
    fun <T> mergeLists(first: Collection<T>, second: Iterable<T>): List<T> = first + second
}
