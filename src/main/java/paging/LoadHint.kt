package paging

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** A viewport hint: how many presented items lie before and after the loaded pages. */
class ViewEvent(val presentedItemsBefore: Int, val presentedItemsAfter: Int)

/** The latest viewport hint of one load direction (prepend or append) and where it is published. */
class LoadHint {
    var event: ViewEvent? = null
    val listener = HintListener()
}

/** Hands published hints to collectors; only the newest one is kept for a slow collector. */
class HintListener {
    private val hints = MutableSharedFlow<ViewEvent>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val flow: Flow<ViewEvent> get() = hints

    fun publish(event: ViewEvent) {
        hints.tryEmit(event)
    }
}
