package util

import a.CoroutineLauncher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job

/**
 * Kotlin helpers under the name Java callers use: Intrinsics' int compare and coroutine launch.
 */
object KotlinUtils {
    @JvmStatic
    fun compare(first: Int, second: Int): Int = first.compareTo(second)

    /** launch$default: bit 1 of mask means no context was given, bit 2 no start mode. */
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: Function2<CoroutineScope, Continuation<Unit>, Any?>,
        mask: Int,
    ): Job = CoroutineLauncher.launch(scope, context, start, block, mask)
}
