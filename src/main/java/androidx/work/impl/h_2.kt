package androidx.work.impl

import app.compat.LibraryCalls

/**
 * WorkManager's Processor under its short names: [k] is its lock and [j] the listeners told when
 * a work has run.
 */
class h_2(processor: Processor) {
    @JvmField val k: Any = LibraryCalls.get(processor, "mLock")!!
    @JvmField val j: List<ExecutionListener> = LibraryCalls.get(processor, "mOuterListeners") as List<ExecutionListener>
}
