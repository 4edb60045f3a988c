package common

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedContinuation

/** The continuation wrapped by its context's interceptor (the dispatcher), or itself without one. */
fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.interceptedContinuation()

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
/** Hands an uncaught coroutine exception to the context's handler, else to the thread's. */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) =
    kotlinx.coroutines.handleCoroutineException(context, exception)
