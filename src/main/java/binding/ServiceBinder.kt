package binding

import android.content.Context
import android.content.ServiceConnection

/** Unbinds IPC service connections. */
object ServiceBinder {
    /** Unbinds the connection; a connection that is no longer bound is ignored. */
    @JvmStatic
    fun unbind(context: Context, connection: ServiceConnection) {
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // Thrown when the connection was never bound or is already unbound.
        }
    }
}
