package flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

// Second short names of the kotlinx flow helpers in package E1.

typealias SingleValueFlow<T> = E1.FaqClickListener<T>

object FlowOperators {
    /** flow.stateIn(scope, Lazily, initial), read-only. */
    @JvmStatic
    fun <T> toStateFlow(flow: Flow<T>, scope: CoroutineScope, initial: T): E1.O_2<T> =
        E1.Initializer.stateIn(flow, scope, initial)
}
