package androidx.lifecycle

/**
 * The library's service lifecycle dispatch runnable under its short name: hands one event to the
 * registry, at most once.
 */
class h0_2(private val registry: LifecycleRegistry, val event: Lifecycle.Event) : Runnable {
    private var wasExecuted = false

    override fun run() {
        if (!wasExecuted) {
            registry.handleLifecycleEvent(event)
            wasExecuted = true
        }
    }
}
