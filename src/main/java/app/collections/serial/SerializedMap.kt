package app.collections.serial

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Used when map itself has to be serialized.
 * Map is serialized by its entries, ignoring Hashtable layout.
 * Map is deserialized by repeated put's.
 * On read, a MapBuilder instance is used for map construction.
 */
class SerializedMap : Externalizable {

    /**
     * Set only by readExternal, or by code that wraps an existing map before writing.
     */
    lateinit var map: MapBuilder<Any?, Any?>

    @Suppress("UNUSED") // invoked via reflection
    private fun readResolve(): Any {
        return map
    }

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte()
        // writeExternal always writes 0, so any other flag value is rejected rather than guessed
        // at.
        if (flags.toInt() != 0) throw InvalidObjectException("Unsupported flags value: $flags")

        @Suppress("UNCHECKED_CAST")
        val size = input.readInt()
        // The count comes from writeExternal's map.size, so a negative value cannot be valid
        // input.
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")

        val builder = MapBuilder<Any?, Any?>(size)
        for (index in 0 until size) {
            @Suppress("UNCHECKED_CAST")
            val key = input.readObject()
            @Suppress("UNCHECKED_CAST")
            val value = input.readObject()
            builder.put(key, value)
        }
        // readResolve hands back this built map, so deserializing yields the map rather than this
        // wrapper.
        map = builder.build()
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0) // flags
        // The count comes first, then key/value pairs in the order readExternal reads them back.
        output.writeInt(map.size)

        for (entry in map.entries) {
            output.writeObject(entry.key)
            output.writeObject(entry.value)
        }
    }

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
