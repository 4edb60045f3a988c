package app.collections.serial

import java.io.NotSerializableException
import java.io.Serializable

/**
 * Insertion-ordered hash map that is filled once and then frozen by [build]. Keys live at
 * indexes; [addKey], [findKey] and [removeKeyAt] work on those indexes for the key view.
 */
class MapBuilder<K, V>(initialCapacity: Int) : AbstractMutableMap<K, V>(), Serializable {

    constructor() : this(INITIAL_CAPACITY)

    private val keysList = ArrayList<K>(initialCapacity)
    private val valuesList = ArrayList<V?>(initialCapacity)
    private val indexes = HashMap<K, Int>(initialCapacity)

    /** Set by [build]; a built map is read-only. */
    var isBuilt: Boolean = false
        private set

    fun build(): MapBuilder<K, V> {
        checkIsMutable()
        isBuilt = true
        return this
    }

    fun checkIsMutable() {
        if (isBuilt) throw UnsupportedOperationException()
    }

    override val size: Int get() = keysList.size

    override fun isEmpty(): Boolean = keysList.isEmpty()

    override fun containsKey(key: K): Boolean = indexes.containsKey(key)

    override fun containsValue(value: V): Boolean = valuesList.contains(value)

    @Suppress("UNCHECKED_CAST")
    override fun get(key: K): V? = indexes[key]?.let { valuesList[it] }

    /** Index of the key, or -1. */
    fun findKey(key: K): Int = indexes[key] ?: -1

    /** Adds the key with no value: its new index, or -(index + 1) when it was there already. */
    fun addKey(key: K): Int {
        checkIsMutable()
        indexes[key]?.let { return -it - 1 }
        keysList.add(key)
        valuesList.add(null)
        val index = keysList.size - 1
        indexes[key] = index
        return index
    }

    fun removeKeyAt(index: Int) {
        checkIsMutable()
        indexes.remove(keysList[index])
        keysList.removeAt(index)
        valuesList.removeAt(index)
        for (i in index until keysList.size) indexes[keysList[i]] = i
    }

    internal fun keyAt(index: Int): K = keysList[index]

    @Suppress("UNCHECKED_CAST")
    internal fun valueAt(index: Int): V = valuesList[index] as V

    internal fun setValueAt(index: Int, value: V): V {
        checkIsMutable()
        @Suppress("UNCHECKED_CAST")
        val old = valuesList[index] as V
        valuesList[index] = value
        return old
    }

    override fun put(key: K, value: V): V? {
        val index = addKey(key)
        if (index < 0) return setValueAt(-index - 1, value)
        valuesList[index] = value
        return null
    }

    override fun remove(key: K): V? {
        checkIsMutable()
        val index = findKey(key)
        if (index < 0) return null
        val old = valuesList[index]
        removeKeyAt(index)
        return old
    }

    override fun clear() {
        checkIsMutable()
        keysList.clear()
        valuesList.clear()
        indexes.clear()
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = object : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {
            override val size: Int get() = this@MapBuilder.size

            override fun add(element: MutableMap.MutableEntry<K, V>): Boolean {
                val had = containsKey(element.key) && get(element.key) == element.value
                put(element.key, element.value)
                return !had
            }

            override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> =
                object : MutableIterator<MutableMap.MutableEntry<K, V>> {
                    private var next = 0
                    private var last = -1

                    override fun hasNext(): Boolean = next < this@MapBuilder.size

                    override fun next(): MutableMap.MutableEntry<K, V> {
                        if (!hasNext()) throw NoSuchElementException()
                        last = next++
                        return Entry(last)
                    }

                    override fun remove() {
                        check(last >= 0) { "Call next() before removing element from the iterator." }
                        removeKeyAt(last)
                        next = last
                        last = -1
                    }
                }
        }

    private inner class Entry(private val index: Int) : MutableMap.MutableEntry<K, V> {
        override val key: K get() = keyAt(index)
        override val value: V get() = valueAt(index)
        override fun setValue(newValue: V): V = setValueAt(index, newValue)
        override fun equals(other: Any?): Boolean =
            other is Map.Entry<*, *> && other.key == key && other.value == value
        override fun hashCode(): Int = key.hashCode() xor value.hashCode()
        override fun toString(): String = "$key=$value"
    }

    /** A built map is written as its entries ([SerializedMap]). */
    @Suppress("UNUSED", "UNCHECKED_CAST") // invoked via reflection
    private fun writeReplace(): Any {
        if (!isBuilt) throw NotSerializableException("The map cannot be serialized while it is being built.")
        return SerializedMap().also { it.map = this as MapBuilder<Any?, Any?> }
    }

    companion object {
        private const val INITIAL_CAPACITY = 8

        /** The shared empty, built map. */
        @JvmField
        val EMPTY_MAP: MapBuilder<Any?, Any?> = MapBuilder<Any?, Any?>(0).also { it.isBuilt = true }
    }
}
