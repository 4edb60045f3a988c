package valueflow

import com.vk.push.core.filedatastore.flow.FlowableFileDataStoreImpl
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.coroutines.Continuation

/**
 * Reacts to a value flow gaining or losing subscribers: when the first subscriber arrives, the
 * stored value is read from [store] and emitted to [valueFlow].
 */
class SubscriptionCountAction(
    private val valueFlow: MutableSharedFlow<Any?>,
    private val store: FlowableFileDataStoreImpl<*>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(hasSubscribers: Boolean) {
        if (hasSubscribers) {
            valueFlow.emit(store.read())
        }
    }
}
