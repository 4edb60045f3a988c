package debug.timing

import java.util.concurrent.TimeUnit

/** Units a [TimeSpan] raw value can be stored in, with the matching java TimeUnit. */
enum class TimeSpanUnit(val timeUnit: TimeUnit) {
    NANOSECONDS(TimeUnit.NANOSECONDS),
    MILLISECONDS(TimeUnit.MILLISECONDS)
}
