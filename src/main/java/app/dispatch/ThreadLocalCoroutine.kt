/*
 * Scoped coroutine that keeps a per-thread record of a context and its saved thread-context value.
 * afterResume restores and clears that record, then installs uCont's thread context around
 * resumeWith and restores it afterwards, unless the undispatched completion reports that its slot
 * was already emptied.
 */
package app.dispatch

import kotlin.coroutines.Continuation
import app.context.ContinuationInterceptor
import app.context.CoroutineContext
import kotlin.jvm.internal.w_2
import lang.DashArray
import threading.NO_THREAD_ELEMENTS
import threading.ScopeCoroutine
import threading.restoreThreadContext
import threading.updateThreadContext

class ThreadLocalCoroutine<T>(
    uCont: Continuation<T>,
    context: CoroutineContext
) : ScopeCoroutine<T>(
    uCont,
    if (context.get(MarkerElement) == null) context.plus(MarkerElement) else context
) {
    /**
     * Once set to true it is never cleared, and it tells afterResume that a saved entry may exist.
     */
    @Volatile
    private var threadLocalIsSet: Boolean = false

    @JvmField
    val threadLocal = ThreadLocal<DashArray<CoroutineContext, Any?>>()

    init {
        // Without a dispatcher the coroutine starts on the current thread, so its context is saved right away
        if (uCont.context.get(ContinuationInterceptor) !is BaseDispatcher) {
            // Updating and then at once restoring captures the previous value, which is saved for
            // the restore in afterResume.
            val oldValue = updateThreadContext(context, null)
            restoreThreadContext(context, oldValue)
            saveThreadLocal(context, oldValue)
        }
    }

    /**
     * Returns false only when a value had been saved and this thread's slot is already empty; in
     * every other case it returns true, and the slot is removed either way.
     */
    fun resetThreadLocal(): Boolean {
        val wasCleared = threadLocalIsSet && threadLocal.get() == null
        threadLocal.remove()
        return !wasCleared
    }

    fun saveThreadLocal(context: CoroutineContext, value: Any?) {
        threadLocalIsSet = true
        threadLocal.set(DashArray(context, value))
    }

    override fun afterResume(state: Any?) {
        // Restore the thread context of the interrupted coroutine
        if (threadLocalIsSet) {
            threadLocal.get()?.let { saved ->
                restoreThreadContext(saved.first, saved.second)
            }
            threadLocal.remove()
        }

        val result = w_2.B(state)
        val continuation = uCont
        val context = continuation.context
        var undispatchedCompletion: ThreadLocalCoroutine<*>? = null
        val oldValue = updateThreadContext(context, null)
        // NO_THREAD_ELEMENTS means nothing was installed, so there is no undispatched completion
        // to update.
        if (oldValue !== NO_THREAD_ELEMENTS) {
            undispatchedCompletion = continuation.updateUndispatchedCompletion(context, oldValue)
        }
        try {
            uCont.resumeWith(result)
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.resetThreadLocal()) {
                restoreThreadContext(context, oldValue)
            }
        }
    }
}
