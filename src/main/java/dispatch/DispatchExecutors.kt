package dispatch

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The thread pool behind the background dispatcher, created on first use. */
object DispatchExecutors {
    @JvmField
    val executor: Lazy<ThreadPoolExecutor> = lazy {
        val threads = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
            // Idle threads end after 30 seconds.
            allowCoreThreadTimeOut(true)
        }
    }
}
