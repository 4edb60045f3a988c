package app.utils

/** Array helpers of the data layer. */
object ArrayUtils {
    /** Each int keeps its low byte. */
    @JvmStatic
    fun toByteArray(values: IntArray): ByteArray = ByteArray(values.size) { values[it].toByte() }
}
