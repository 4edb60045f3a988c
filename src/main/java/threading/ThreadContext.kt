package threading

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Marker returned by [updateThreadContext] when the context has no thread-context elements. */
val NO_THREAD_ELEMENTS: Any = ThreadContextBridge.NO_THREAD_ELEMENTS

/** Installs the context's thread-context elements on this thread and returns what to restore. */
fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    ThreadContextBridge.update(context, countOrElement)

/** Puts back the thread state returned by [updateThreadContext]. */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    ThreadContextBridge.restore(context, oldState)
}

/** Resumes through the continuation's dispatcher, honouring cancellation; result is a value or a failure. */
fun <T> resumeCancellableWith(continuation: Continuation<T>, result: Any?, onCancellation: ((Throwable) -> Unit)?) {
    ThreadContextBridge.resumeCancellable(continuation, result, onCancellation)
}

/** Throws unless [parallelism] is at least 1. */
fun checkParallelism(parallelism: Int) {
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}
