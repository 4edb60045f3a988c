package coroutine

/** Owner of the suspend function whose frame is SourceCallContinuation. */
abstract class SuspendingSource {
    abstract suspend fun fetch(): Any?
}
