/*
 * Runs caller-supplied tasks on an ExecutorService and delivers each result or exception through a
 * Handler, normally to the UI thread. Every submitted task is kept in a concurrent set together
 * with its Future, so dispose can flag and cancel everything still pending. Callbacks check that
 * flag, so nothing is delivered after dispose. The set is pruned each time a callback block runs.
 */
package ru.brisarex.geo.mapssdk.async

import android.annotation.SuppressLint
import android.os.Handler
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Класс для запуска потенциально тяжеловесных асинхронных задач.
 */
internal class AsyncRunnerImpl(
    private val executorService: ExecutorService,
    private val callbackHandler: Handler
) : AsyncRunner {

    // Хранилище работающих задач, чтобы была возможность запускать их отмену.
    private val disposable: MutableSet<Pair<CancelableTask<*>, Future<*>>> =
        Collections.newSetFromMap<Pair<CancelableTask<*>, Future<*>>>(
        ConcurrentHashMap()
    )

    /**
     * Чистка хранилища задач.
     */
    private fun trim() {
        // Removes only pairs whose Future has finished or been cancelled. The posted callback can
        // run before the executor marks its own Future done, so that entry may stay until a later
        // trim or dispose.
        disposable.removeAll { (_, h) -> h.isDone || h.isCancelled }
    }

    @SuppressLint("NewApi")
    override fun dispose() {
        // cancel(false) does not interrupt a task that is already running. Setting the flag first
        // is what suppresses its callback when the task later posts a result.
        disposable.forEach { (t, h) ->
            t.isCancelled.set(true)
            h.cancel(false)
        }
        // Emptying the set after the loop lets tasks that are still running be dropped without
        // waiting for them; their posted trim then finds nothing to remove.
        disposable.clear()
    }

    override fun <T> runAsync(task: () -> T, onSuccess: (T) -> Unit, onError: (Exception) -> Unit) {
        val t = CancelableTask(task, onSuccess, onError)
        // The task is submitted before it is added to the set, so a very fast task's trim can run
        // before its pair exists.
        val h = executorService.submit(t)
        disposable.add(Pair(t, h))
    }

    /**
     * Declared inner so its callbacks can reach trim and callbackHandler of the enclosing runner.
     */
    inner class CancelableTask<T> (
        private val task: () -> T,
        private val onSuccess: (T) -> Unit,
        private val onError: (Exception) -> Unit
    ) : Runnable {

        /**
         * Written by dispose and read on the handler thread; AtomicBoolean makes that write
         * visible across threads.
         */
        val isCancelled: AtomicBoolean = AtomicBoolean(false)

        /** Delivery of a finished task on the callback handler, as the posted blocks below do it. */
        @Suppress("UNCHECKED_CAST")
        fun deliverSuccess(result: Any?) {
            if (!isCancelled.get()) {
                onSuccess(result as T)
            }
            trim()
        }

        fun deliverError(e: Exception) {
            if (!isCancelled.get()) {
                onError(e)
            }
            trim()
        }

        /**
         * Only Exception is caught, so an Error thrown by the task posts no callback.
         */
        override fun run() {
            try {
                val result = task.invoke()
                callbackHandler.post {
                    if (!isCancelled.get()) {
                        onSuccess(result)
                    }
                    trim()
                }
            } catch (e: Exception) {
                callbackHandler.post {
                    if (!isCancelled.get()) {
                        onError(e)
                    }
                    trim()
                }
            }
        }
    }
}
