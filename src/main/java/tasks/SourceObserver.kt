package tasks

import dispatch.Disposable

/** Receives the single result of a source. */
interface SourceObserver {
    fun onSubscribe(disposable: Disposable)

    fun onSuccess(value: Any?)

    fun onError(error: Throwable)
}
