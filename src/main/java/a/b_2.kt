package a

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Coroutine builders under their short names: v = launch, H = withContext, s = isActive. */
object b_2 {
    /** launch$default: bit 1 of mask means no context was given, bit 2 no start mode. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun v(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?>,
        mask: Int,
    ): Job = scope.launch(
        if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context,
        if (mask and 2 != 0 || start == null) CoroutineStart.DEFAULT else start,
        block as suspend CoroutineScope.() -> Unit,
    )

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> H(
        context: CoroutineContext,
        block: Function2<CoroutineScope, kotlin.coroutines.Continuation<T>, Any?>,
    ): T = withContext(context, block as suspend CoroutineScope.() -> T)

    @JvmStatic
    fun s(context: CoroutineContext): Boolean = context.isActive
}
