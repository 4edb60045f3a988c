package app.collections.serial

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Serial form of a collection: a tag (1 = set, 0 = list), the size and the elements. Reading
 * rebuilds a read-only set or list.
 */
class KeySetSerialForm(private var collection: Collection<*>, private val tag: Int) : Externalizable {

    constructor() : this(emptyList<Any?>(), 0)

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(tag)
        output.writeInt(collection.size)
        for (element in collection) output.writeObject(element)
    }

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte().toInt()
        val size = input.readInt()
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")
        collection = when (flags and 0xff) {
            0 -> ArrayList<Any?>(size).apply { repeat(size) { add(input.readObject()) } }
            1 -> LinkedHashSet<Any?>(size).apply { repeat(size) { add(input.readObject()) } }
            else -> throw InvalidObjectException("Unsupported collection type tag: $flags.")
        }
    }

    @Suppress("UNUSED") // invoked via reflection
    private fun readResolve(): Any = collection

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
