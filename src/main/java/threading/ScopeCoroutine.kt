@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package threading

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The coroutine library's scope coroutine, built from (continuation, context). */
open class ScopeCoroutine<T>(
    uCont: Continuation<T>,
    context: CoroutineContext
) : kotlinx.coroutines.internal.ScopeCoroutine<T>(context, uCont)
