package sorting

/** A value with its position, ordered by index (SortComparator mode 9). */
class IndexedEntry<T>(@JvmField val index: Int, @JvmField val value: T)
