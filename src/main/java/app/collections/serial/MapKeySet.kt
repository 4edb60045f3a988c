/*
 * Exposes the keys of a MapBuilder as a mutable set, where queries and changes go straight to that
 * shared map, so a change made through either one shows in both. Removal and the bulk changes
 * check the map's mutability first, and serialization works only once the map is built.
 */
package app.collections.serial

import java.io.NotSerializableException
import java.io.Serializable

class MapKeySet : AbstractMutableSet<Any?>, Serializable {

    val backing: MapBuilder<Any?, Any?>

    constructor(backingMap: MapBuilder<Any?, Any?>) {
        backing = backingMap
    }

    constructor() : this(MapBuilder())

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun contains(element: Any?): Boolean = backing.containsKey(element)

    /**
     * Reports a change only when addKey returns zero or more; a negative result counts as no
     * change.
     */
    override fun add(element: Any?): Boolean = backing.addKey(element) >= 0

    override fun remove(element: Any?): Boolean {
        // Checked before the lookup, so a non-mutable map fails even when the element is absent.
        backing.checkIsMutable()
        val i = backing.findKey(element)
        if (i < 0) return false
        backing.removeKeyAt(i)
        return true
    }

    override fun iterator(): MutableIterator<Any?> =
        MapKeyIterator(backing, 1)

    override fun addAll(elements: Collection<Any?>): Boolean {
        // Checked up front, so a non-mutable map rejects the call even for an empty collection,
        // where the inherited loop would touch nothing.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun clear() {
        backing.clear()
    }

    companion object {
        val EMPTY: MapKeySet = MapKeySet(MapBuilder.EMPTY_MAP)
    }

    /**
     * Required by java.io.Serializable contract
     */
    @Suppress("UNUSED") // invoked via reflection
    private fun writeReplace(): Any {
        // The set is then written as a KeySetSerialForm instead of as itself.
        if (!backing.isBuilt) throw NotSerializableException("The set cannot be serialized while it is being built.")
        return KeySetSerialForm(this, 1)
    }
}
