package tasks

import dispatch.TaskDispatcher
import filedatastore.internal.DispatchFunction

/** Subscribes to [upstream] on [dispatcher]'s thread, so its work runs there. */
class SubscribeOnSource(@JvmField val upstream: Any, private val dispatcher: TaskDispatcher) {

    fun subscribe(observer: SourceObserver) {
        dispatcher.dispatch(DispatchFunction(4, this, observer))
    }
}
