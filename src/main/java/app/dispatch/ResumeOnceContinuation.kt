/*
 * Passes a scoped coroutine's result to uCont at most once, coordinated through an atomic decision
 * field. afterCompletion and afterResume share one path: if the caller has already suspended (1),
 * the result is resumed on the intercepted uCont; if nothing is decided yet (0), the field moves
 * to 2 and no resume is sent.
 */
package app.dispatch

import kotlin.coroutines.Continuation
import app.context.CoroutineContext
import common.intercepted
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.jvm.internal.w_2
import threading.ScopeCoroutine
import threading.resumeCancellableWith

class ResumeOnceContinuation<T>(
    uCont: Continuation<T>,
    context: CoroutineContext
) : ScopeCoroutine<T>(uCont, context) {

    // 0: undecided, 1: suspended, 2: resumed
    @Volatile
    private var `_decision$volatile`: Int = 0

    override fun afterCompletion(state: Any?) {
        afterResume(state)
    }

    /**
     * A second completion, seen as decision 2, throws IllegalStateException. A failed
     * compareAndSet means another thread changed the field, so the loop rereads it: for example,
     * it reads 0, another thread sets 1, the CAS fails, and the next pass takes the resume path.
     */
    override fun afterResume(state: Any?) {
        while (true) { // lock-free loop on the decision
            val decision = DECISION_UPDATER.get(this)
            if (decision != 0) {
                if (decision != 1) {
                    throw IllegalStateException("Already resumed")
                }
                resumeCancellableWith(intercepted(uCont), w_2.B(state), null)
                return
            }
            if (DECISION_UPDATER.compareAndSet(this, 0, 2)) {
                return
            }
        }
    }

    companion object {
        /**
         * Finds the volatile field by its JVM name; the string must match that backing field name,
         * or newUpdater throws when the class initialises.
         */
        @JvmField
        val DECISION_UPDATER: AtomicIntegerFieldUpdater<ResumeOnceContinuation<*>> =
            AtomicIntegerFieldUpdater.newUpdater(
                ResumeOnceContinuation::class.java,
                "_decision\$volatile"
            )
    }
}
