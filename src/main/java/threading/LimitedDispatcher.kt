package threading

import app.dispatch.BaseDispatcher
import app.dispatch.UiTaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Runs blocks on [dispatcher] with at most [parallelism] of them at once. Each running worker is a
 * UiTaskRunnable of kind 9, which keeps taking queued blocks through [takeRunnable].
 */
class LimitedDispatcher(
    @JvmField val dispatcher: BaseDispatcher,
    private val parallelism: Int,
    private val name: String?
) : BaseDispatcher() {
    @Volatile
    private var runningWorkers = 0
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private val workerAllocationLock = Any()

    override fun limitedParallelism(parallelism: Int, name: String?): BaseDispatcher {
        checkParallelism(parallelism)
        if (parallelism >= this.parallelism) return this
        return super.limitedParallelism(parallelism, name)
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        if (runningWorkers >= parallelism) return
        if (!tryAllocateWorker()) return
        val task = takeRunnable() ?: return
        dispatcher.dispatch(this, UiTaskRunnable(9, task, this))
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        if (runningWorkers >= parallelism) return
        if (!tryAllocateWorker()) return
        val task = takeRunnable() ?: return
        dispatcher.dispatchYield(this, UiTaskRunnable(9, task, this))
    }

    private fun tryAllocateWorker(): Boolean {
        synchronized(workerAllocationLock) {
            if (runningWorkers >= parallelism) return false
            runningWorkers++
            return true
        }
    }

    /** The next queued block, or null after giving up this worker's slot when the queue is empty. */
    fun takeRunnable(): Runnable? {
        while (true) {
            val next = queue.poll()
            if (next != null) return next
            synchronized(workerAllocationLock) {
                runningWorkers--
                if (queue.isEmpty()) return null
                runningWorkers++
            }
        }
    }

    /** Resumes the continuation through [dispatch] when a dispatch is needed. */
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        object : Continuation<T> {
            override val context: CoroutineContext get() = continuation.context
            override fun resumeWith(result: Result<T>) {
                if (isDispatchNeeded(context)) {
                    dispatch(context, Runnable { continuation.resumeWith(result) })
                } else {
                    continuation.resumeWith(result)
                }
            }
        }

    override fun toString(): String = name ?: "$dispatcher.limitedParallelism($parallelism)"
}
