/*
 * Orientation event bus that runs its OrientationSource only while callbacks are subscribed,
 * pushing each reported vector into newEvent.
 */
package ru.brisarex.geo.mapssdk.eventbus

import android.os.Handler
import ru.brisarex.geo.data.MagnetometerEvent
import ru.brisarex.geo.data.OrientationSource
import ru.brisarex.geo.data.Vector3

internal class OrientationEventBus(
    callbackHandler: Handler
) : BaseEventBus<Vector3>(callbackHandler, MagnetometerEvent.EMPTY) {

    private var orientationSource: OrientationSource? = null

    private val activeCallbacks = HashSet<(Vector3) -> Unit>()

    private fun onMagnetometerEvent(vector: Vector3) {
        newEvent = vector
    }

    fun setOrientationSource(source: OrientationSource) {
        // Only when subscribers exist, stops the old source before the swap and starts the new one
        // after it.
        if (activeCallbacks.isNotEmpty()) {
            orientationSource?.deactivate()
        }
        orientationSource = source
        if (activeCallbacks.isNotEmpty()) {
            orientationSource?.activate(::onMagnetometerEvent)
        }
    }

    override fun subscribe(onEvent: (Vector3) -> Unit) {
        // Only the first subscriber activates the source; the set ignores a callback added twice,
        // so one unsubscribe removes it.
        if (activeCallbacks.isEmpty()) {
            orientationSource?.activate(::onMagnetometerEvent)
        }
        activeCallbacks.add(onEvent)
        super.subscribe(onEvent)
    }

    override fun unsubscribe(onEvent: (Vector3) -> Unit) {
        if (!hasSubscribers()) {
            return
        }
        super.unsubscribe(onEvent)

        // Deactivates only when this call removed the last tracked callback.
        if (activeCallbacks.remove(onEvent) && activeCallbacks.isEmpty()) {
            orientationSource?.deactivate()
        }
    }
}
