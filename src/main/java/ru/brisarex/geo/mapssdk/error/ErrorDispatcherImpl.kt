/*
 * Forwards map errors to one external listener on the Handler's thread; reportError posts nothing
 * while no listener is set.
 */
package ru.brisarex.geo.mapssdk.error

import android.os.Handler
import ru.brisarex.geo.data.MapError

class ErrorDispatcherImpl(
    private val callbackHandler: Handler
): ErrorDispatcher {

    private var externalListener: ((MapError) -> Unit)? = null


    override fun reportError(error: MapError) {
        if (externalListener != null) {
            callbackHandler.post {
                // The listener is read again when the post runs, so a listener replaced in the
                // meantime receives the error.
                externalListener?.invoke(error)
            }
        }
    }

    override fun setOuterErrorListener(listener: (MapError) -> Unit) {
        externalListener = listener
    }

    companion object {
        /** Delivers [error] to the dispatcher's listener on the calling thread (the posted step of reportError). */
        @JvmStatic
        fun a(dispatcher: ErrorDispatcherImpl, error: MapError) {
            dispatcher.externalListener?.invoke(error)
        }
    }
}
