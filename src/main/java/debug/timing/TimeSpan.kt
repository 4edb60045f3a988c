/*
 * Stores a duration in one Long, with the value above the low bit, and converts such raw values to
 * milliseconds. validate checks a raw value only when duration assertions are enabled: nanosecond
 * values must fit a fixed range, and millisecond values must fit a wider range but stay outside an
 * inner band. toMilliseconds shifts out the unit bit for millisecond values and maps the two
 * infinite markers to the Long extremes. Other values are converted through the units' timeUnit
 * converters.
 */
package debug.timing

abstract class TimeSpan : Comparable<TimeSpan> {

    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0
        private val ZERO: Long
        private val INFINITE: Long
        private val NEG_INFINITE: Long

        init {
            // Each constant is checked before it is assigned, so with assertions enabled a bad
            // constant fails class initialization.
            validate(0L)
            ZERO = 0L
            validate(Long.MAX_VALUE)
            INFINITE = Long.MAX_VALUE
            validate(-9223372036854775805L)
            NEG_INFINITE = -9223372036854775805L
        }

        // The low bit of a raw value selects the unit: 0 for nanoseconds, 1 for milliseconds.
        @JvmStatic
        fun validate(rawValue: Long): Unit {
            if (DurationAssertions.getDurationAssertionsEnabled()) {
                if ((rawValue.toInt() and 1) == 0) {
                    val norm = rawValue shr 1;
                    if (norm !in -4611686018426999999L..4611686018426999999L) {
                        throw AssertionError("$norm ns is out of nanoseconds range")
                    }
                } else {
                    val ms = rawValue shr 1;
                    if (ms !in -4611686018427387903L..4611686018427387903L) {
                        throw AssertionError("$ms ms is out of milliseconds range")
                    }
                    // For example, rawValue 2001 has low bit 1, giving ms 1000, which lies inside
                    // this band and throws.
                    if (ms in -4611686018426L..4611686018426L) {
                        throw AssertionError("$ms ms is denormalized")
                    }
                }
            }
        }

        @JvmStatic
        fun toMilliseconds(rawValue: Long): Long {
            val unitBit = rawValue.toInt() and 1
            // Long.MAX_VALUE has low bit 1, so the infinite markers are excluded here to keep them
            // from being shifted like ordinary milliseconds; for example, rawValue 7 gives 3.
            return if (unitBit == 1 && rawValue != INFINITE && rawValue != NEG_INFINITE) {
                rawValue shr 1
            } else {
                val targetUnit = TimeSpanUnit.MILLISECONDS
                when (rawValue) {
                    INFINITE -> Long.MAX_VALUE
                    NEG_INFINITE -> Long.MIN_VALUE
                    else -> {
                        // For example, rawValue 2000000 has low bit 0, giving 1000000 ns, which
                        // converts to 1 ms.
                        val value = rawValue shr 1
                        val sourceUnit = if (unitBit == 0) TimeSpanUnit.NANOSECONDS else targetUnit
                        targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)
                    }
                }
            }
        }
    }
}
