package E1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

// Short names of kotlinx.coroutines flow builders, handing on to the library.

object FaqServices {
    /** MutableStateFlow(initial). */
    @JvmStatic
    fun <T> createStateFlow(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}

object Initializer {
    /**
     * flow.stateIn(scope, Lazily, initial) as a read-only state flow: the upstream starts with the
     * first collector and lives as long as scope.
     */
    @JvmStatic
    fun <T> stateIn(flow: Flow<T>, scope: CoroutineScope, initial: T): O_2<T> =
        O_2(flow.stateIn(scope, SharingStarted.Lazily, initial))
}

/** flowOf(value): a flow that emits value once. The int is the builder's variant tag (unused). */
class FaqClickListener<T>(private val value: T, variant: Int) : Flow<T> by flowOf(value)
