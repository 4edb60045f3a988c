package completion

import dispatch.Disposable
import tasks.SourceObserver

/**
 * Passes one result of a source to [observer]: the first onSuccess or onError wins, and nothing
 * reaches the observer after it or after dispose.
 */
class ResultEmitter(private val observer: SourceObserver) : Disposable {
    @Volatile
    private var done = false

    val isDisposed: Boolean
        get() = done

    fun onSuccess(value: Any?) {
        if (finish()) observer.onSuccess(value)
    }

    fun onError(error: Throwable) {
        if (finish()) observer.onError(error)
    }

    override fun dispose() {
        done = true
    }

    private fun finish(): Boolean = synchronized(this) {
        if (done) false else true.also { done = true }
    }
}
