package utils

/** Byte array helpers of the APDU workers. */
object ArrayUtils {
    /** Bytes from index from (inclusive) to to (exclusive), clipped to the array's end. */
    @JvmStatic
    fun slice(from: Int, to: Int, array: ByteArray): ByteArray =
        if (from >= array.size) ByteArray(0) else array.copyOfRange(from, minOf(to, array.size))

    @JvmStatic
    fun concat(first: ByteArray, second: ByteArray): ByteArray = first + second
}
