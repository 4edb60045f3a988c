// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: the SDK's Task,
// a one-shot result holder whose listeners run when it completes (or at once if it already has).
package ru.rustore.sdk.core.tasks

import app.tasks.FailureListener
import app.tasks.ListenerPair
import app.tasks.SuccessListener
import app.tasks.TaskListenerEntry
import results.Result2
import results.ResultFailure

class Task<T> {
    /** Success/failure listener pairs waiting for the outcome (drained by [app.tasks.TaskCompleter]). */
    @JvmField
    val a: ArrayList<ListenerPair> = ArrayList()

    /** Completion listeners waiting for the outcome. */
    @JvmField
    val b: ArrayList<TaskListenerEntry> = ArrayList()

    /** The outcome once set: a [Result2] holding the value or a [ResultFailure]. */
    @JvmField
    var c: Any? = null

    /**
     * Adds a success and/or a failure listener. A task that is already complete calls the
     * matching one at once, on the caller's thread.
     */
    fun b(success: SuccessListener<in T>?, failure: FailureListener?): Task<T> {
        val outcome = synchronized(this) {
            val done = c
            if (done == null) {
                @Suppress("UNCHECKED_CAST")
                a.add(ListenerPair(success as SuccessListener<Any?>?, failure))
                return this
            }
            done
        }
        deliver(outcome, success, failure)
        return this
    }

    fun addListener(success: SuccessListener<in T>?, failure: FailureListener?): Task<T> = b(success, failure)

    fun addListeners(success: SuccessListener<in T>?, failure: FailureListener?): Task<T> = b(success, failure)

    /** Completes the task with [value]; later calls are ignored. */
    fun setResult(value: T) = complete(Result2(value))

    /** Fails the task with [error]; later calls are ignored. */
    fun setException(error: Throwable) = complete(Result2(ResultFailure(error)))

    private fun complete(outcome: Result2) {
        val pairs: List<ListenerPair>
        val entries: List<TaskListenerEntry>
        synchronized(this) {
            if (c != null) return
            c = outcome
            pairs = ArrayList(a).also { a.clear() }
            entries = ArrayList(b).also { b.clear() }
        }
        for (pair in pairs) {
            @Suppress("UNCHECKED_CAST")
            deliver(outcome, pair.successListener as SuccessListener<in T>?, pair.failureListener)
        }
        val error = (outcome.value as? ResultFailure)?.exception
        for (entry in entries) {
            entry.executor.execute { entry.listener.onComplete(error) }
        }
    }

    private fun deliver(outcome: Any, success: SuccessListener<in T>?, failure: FailureListener?) {
        val value = (outcome as Result2).value
        if (value is ResultFailure) {
            failure?.onFailure(value.exception)
        } else {
            @Suppress("UNCHECKED_CAST")
            success?.onSuccess(value as T)
        }
    }
}
