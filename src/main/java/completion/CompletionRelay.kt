package completion

import dispatch.TaskDispatcher
import filedatastore.internal.DispatchFunction

/** Hands a completion on to [callback] on the thread of the given dispatcher. */
class CompletionRelay(@JvmField val callback: CompletionCallback) {

    fun relay(dispatcher: TaskDispatcher, error: Throwable?) {
        dispatcher.dispatch(DispatchFunction(7, this, error))
    }
}
