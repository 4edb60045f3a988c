package coroutine

/** Owner of the suspend functions whose frames are StoreCContinuation (fetch) and StoreDContinuation (load). */
abstract class SuspendingStore {
    abstract suspend fun fetch(): Any?

    abstract suspend fun load(): Any?
}
