package reporting

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The crash reporter's own work thread, on which its tasks run one after another. */
object CrashReporter {
    @JvmField
    val dispatcher: Dispatcher = Dispatcher()

    class Dispatcher {
        private val thread: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "CrashReporter").apply { isDaemon = true }
        }

        /** Queues [task] behind the tasks posted before it. */
        fun post(task: () -> Any?) {
            thread.execute { task() }
        }
    }
}
