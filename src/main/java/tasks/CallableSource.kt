package tasks

import completion.ResultEmitter
import filedatastore.internal.DispatchFunction

/** A source whose result is the value of [callable], computed anew on each subscription. */
class CallableSource(private val callable: () -> Any?) {

    /** Runs the callable on the calling thread and reports its value or error to the observer. */
    fun subscribe(observer: SourceObserver) {
        val emitter = ResultEmitter(observer)
        observer.onSubscribe(emitter)
        DispatchFunction(emitter, callable).invoke()
    }
}
