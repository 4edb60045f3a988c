package app.dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/** The identity hash of [value] in hex. */
internal fun identityHex(value: Any?): String = value.identityHex()

/**
 * When the context carries [MarkerElement], finds the nearest undispatched coroutine up the caller
 * chain and saves the thread state to restore there. Stops at a [ResumeOnceContinuation].
 */
internal fun Continuation<*>.updateUndispatchedCompletion(context: CoroutineContext, oldValue: Any?): ThreadLocalCoroutine<*>? {
    if (this !is CoroutineStackFrame) return null
    if (context.get(MarkerElement) == null) return null
    val completion = undispatchedCompletion()
    completion?.saveThreadLocal(context, oldValue)
    return completion
}

private tailrec fun CoroutineStackFrame.undispatchedCompletion(): ThreadLocalCoroutine<*>? {
    if (this is ResumeOnceContinuation<*>) return null
    val completion = callerFrame ?: return null
    if (completion is ThreadLocalCoroutine<*>) return completion
    return completion.undispatchedCompletion()
}

/** Resumes with a result in its stored form (a value, or a failure made by createFailure). */
internal fun <T> Continuation<T>.resumeWith(result: Any?) {
    threading.ThreadContextBridge.resumeRaw(this, result)
}
