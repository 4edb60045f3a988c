/*
 * Wraps a byte array as a Parcelable value that is compared, hashed and printed by content. It
 * writes only the array to a parcel and is read back through CREATOR.
 */
package databytes

import android.os.Parcel
import android.os.Parcelable
import codeinput.ParcelCreator

class DataByteArray(val value: ByteArray) : Parcelable
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataByteArray

        return value.contentEquals(other.value)
    }

    override fun toString(): String
    {
        // Prints each byte as two hex digits joined by colons; for example, bytes 0x01 and 0xFF
        // give "(0x) 01:FF".
        return "(0x) ${value.joinToString(":") { "%02X".format(it) }}"
    }

    override fun hashCode(): Int
    {
        return value.contentHashCode()
    }

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeByteArray(value)
    }

    companion object
    {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DataByteArray> = ParcelCreator(3) as Parcelable.Creator<DataByteArray>
    }
}
