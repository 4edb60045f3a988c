/*
 * Acts as a lifecycle owner driven by a resume counter. Calling a increments d; the first
 * increment either moves the registry to ON_RESUME or cancels the pending delayed task o on
 * handler i. The companion holds one shared instance, t.
 */
package androidx.lifecycle

import android.os.Handler
import app.ui.DispatchRunnable as DelayedTask

class V_2 : LifecycleOwner {
    @JvmField
    var c = 0

    @JvmField
    var d = 0

    @JvmField
    var i: Handler? = null

    @JvmField
    var f = true

    @JvmField
    var g = true

    @JvmField
    val j: LifecycleRegistry = LifecycleRegistry(this)

    @JvmField
    val o: DelayedTask = DelayedTask(this, 8)

    @JvmField
    val p: U = U(this, 0)

    /**
     * Acts only when the counter goes from 0 to 1. When f is already false, handler i must be set,
     * or this throws.
     */
    fun a() {
        this.d += 1
        if (this.d == 1) {
            if (f) {
                this.j.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                this.f = false
            } else {
                i!!.removeCallbacks(o)
            }
        }
    }

    override val lifecycle: Lifecycle
        get() = this.j

    companion object {
        const val TIMEOUT_MS = 700L

        @JvmField
        val t = V_2()
    }
}
