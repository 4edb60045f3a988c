// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: tells a
// completion listener of a ru.rustore.sdk.core.tasks.Task that it finished (kind 7), on the
// listener's executor, with the error or null on success.
package callbacks

import app.tasks.TaskListenerEntry
import ru.rustore.sdk.core.tasks.Task

class ItemTouchCallback(
    val kind: Int,
    val task: Task<*>,
    val error: Throwable?,
) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val entry = target as TaskListenerEntry
        entry.executor.execute { entry.listener.onComplete(error) }
    }
}
