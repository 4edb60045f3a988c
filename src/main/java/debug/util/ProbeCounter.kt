package debug.util

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/** How many times the debug probes are installed; they are active while this is above zero. */
class ProbeCounter {
    @JvmField
    @Volatile
    var installations: Int = 0

    companion object {
        @JvmField
        val counterUpdater: AtomicIntegerFieldUpdater<ProbeCounter> =
            AtomicIntegerFieldUpdater.newUpdater(ProbeCounter::class.java, "installations")
    }
}

/** The probe installation state of the debug settings. */
typealias ProbeSet = ProbeCounter
