/*
 * Adapts a suspending host check to a TaskCompleter: each invoke launches a coroutine in the given
 * scope that checks hostName and hands the callback either the successful result or the failure's
 * exception.
 */
package push.core

import app.tasks.TaskCompleter
import kotlinx.coroutines.launch

public class HostCheckLauncher(
    private val chat: kotlinx.coroutines.CoroutineScope,
    private val session: HostChecks,
    private val hostName: String,
    private val type: Int
) : (TaskCompleter) -> Unit {
    public override fun invoke(callback: TaskCompleter) {
        // Type 0 uses session.primary; any other value uses session.secondary.
        when (type) {
            0 ->
                chat.launch {
                    val successResult = session.primary.check(hostName)
                    successResult.onSuccess { callback.setResult(it) }
                    val exception = successResult.exceptionOrNull()
                    if (exception != null)
                        callback.setException(exception)
                }
            else ->
                chat.launch {
                    val successResult = session.secondary.check(hostName)
                    successResult.onSuccess { callback.setResult(it) }
                    val exception = successResult.exceptionOrNull()
                    if (exception != null)
                        callback.setException(exception)
                }
        }
    }
}
