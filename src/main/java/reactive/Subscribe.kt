package reactive

import dispatch.Disposable
import dispatch.DisposableFlag
import tasks.SourceObserver
import tasks.SubscribeOnSource

/**
 * Subscribes to the source with two callbacks; the returned handle stops later results from
 * reaching them.
 */
fun subscribeWith(
    source: SubscribeOnSource,
    onSuccess: (Any?) -> Unit,
    onError: (Throwable) -> Unit,
): Disposable {
    val disposed = DisposableFlag()
    source.subscribe(object : SourceObserver {
        override fun onSubscribe(disposable: Disposable) {}

        override fun onSuccess(value: Any?) {
            if (!disposed.disposed) onSuccess(value)
        }

        override fun onError(error: Throwable) {
            if (!disposed.disposed) onError(error)
        }
    })
    return disposed
}
