package app.collections.serial

/** Walks a [MapBuilder] by index: kind 1 yields the keys, any other kind the values. */
class MapKeyIterator(private val map: MapBuilder<Any?, Any?>, private val kind: Int) : MutableIterator<Any?> {
    private var next = 0
    private var last = -1

    override fun hasNext(): Boolean = next < map.size

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        last = next++
        return if (kind == 1) map.keyAt(last) else map.valueAt(last)
    }

    override fun remove() {
        check(last >= 0) { "Call next() before removing element from the iterator." }
        map.removeKeyAt(last)
        next = last
        last = -1
    }
}
