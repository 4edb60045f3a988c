package app.dispatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Runs [block] within [timeMillis]. On timeout [onTimeout] runs (e.g. to release what the block
 * acquired) and the timeout is rethrown to the caller.
 */
suspend fun <T> runSuspending(
    timeMillis: Long,
    onTimeout: () -> Unit,
    block: suspend CoroutineScope.() -> T
): T = try {
    withTimeout(timeMillis, block)
} catch (e: TimeoutCancellationException) {
    onTimeout()
    throw e
}
