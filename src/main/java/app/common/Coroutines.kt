package app.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as startCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** kotlinx launch under the short name the screens use: starts [block] in [scope]. */
fun launch(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = scope.startCoroutine(context, start, block)

/** True while the job of [context] is active; a context without a job counts as active. */
fun isActive(context: CoroutineContext): Boolean = context[Job]?.isActive ?: true

/** [launch] for the hand-written coroutine classes (Function2 of scope and continuation). */
@Suppress("UNCHECKED_CAST")
@JvmName("launchFunction")
fun launch(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: Function2<*, *, *>
): Job = scope.startCoroutine(context, start, block as suspend CoroutineScope.() -> Unit)
