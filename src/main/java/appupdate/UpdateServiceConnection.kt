package appupdate

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import app.review.ReviewResultCallback
import app.rustore.errors.RuStoreStatusException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Connection to the store's update service. [awaitConnected] binds and suspends until the store
 * answers; the connection is released once it has. [mode] is the flow it serves (0 flexible
 * update, 1 update flow).
 */
internal class UpdateServiceConnection(
    val updater: StoreAppUpdater,
    val mode: Int
) : ServiceConnection {

    private var context: Context? = null
    private var continuation: kotlinx.coroutines.CancellableContinuation<Any?>? = null

    suspend fun awaitConnected(context: Context) {
        this.context = context
        suspendCancellableCoroutine<Any?> { cont ->
            continuation = cont
            // A missing or outdated store fails the wait through case 0 (an error) of the callback.
            StoreAppUpdater.bindUpdateService(context, ReviewResultCallback(cont, 0), this)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        finish { it.resume(Unit) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        finish { it.resumeWithException(RuStoreStatusException(3)) }
    }

    override fun onNullBinding(name: ComponentName?) {
        finish { it.resumeWithException(RuStoreStatusException(3)) }
    }

    private fun finish(action: (kotlinx.coroutines.CancellableContinuation<Any?>) -> Unit) {
        val cont = continuation ?: return
        continuation = null
        try {
            context?.unbindService(this)
        } catch (e: IllegalArgumentException) {
            // already unbound
        }
        if (cont.isActive) action(cont)
    }
}
