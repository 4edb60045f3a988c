package app.random

import kotlin.random.Random

/** A kotlin Random backed by a java.util.Random that subclasses supply. */
abstract class RandomSource : Random() {
    abstract fun getRandom(): java.util.Random

    override fun nextBits(bitCount: Int): Int =
        (getRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = getRandom().nextInt()

    override fun nextInt(until: Int): Int = getRandom().nextInt(until)

    override fun nextLong(): Long = getRandom().nextLong()

    override fun nextBoolean(): Boolean = getRandom().nextBoolean()

    override fun nextDouble(): Double = getRandom().nextDouble()

    override fun nextFloat(): Float = getRandom().nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    /** Random int in [fromInclusive, untilExclusive). */
    open fun nextInt2(fromInclusive: Int, untilExclusive: Int): Int = nextInt(fromInclusive, untilExclusive)
}
