// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: builds a
// ru.rustore.sdk.core.tasks.Task from a suspending block. The block runs on a background
// dispatcher; the task completes on the main thread, where the SDK calls its listeners.
package app.tasks

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.rustore.sdk.core.tasks.Task

object TaskBuilder {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun <T> create(block: suspend CoroutineScope.() -> T): Task<T> {
        val task = Task<T>()
        scope.launch {
            val outcome = runCatching { block() }
            main.post {
                outcome.fold({ task.setResult(it) }, { task.setException(it) })
            }
        }
        return task
    }
}
