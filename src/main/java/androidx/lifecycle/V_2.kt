package androidx.lifecycle

import android.os.Handler
import app.ui.DispatchRunnable as DelayedTask

class V_2 : C_2 {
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
    val j: E_2 = E_2(this)

    @JvmField
    val o: DelayedTask = DelayedTask(this, 8)

    @JvmField
    val p: U = U(this, 0)

    /**
     * Counts resumes. Only the step from 0 to 1 acts. The first ever sends ON_RESUME, and later
     * ones cancel the pending delayed task o, so i must be set by then.
     */
    fun a() {
        this.d += 1
        if (this.d == 1) {
            if (f) {
                this.j.handleLifecycleEvent(t_2.ON_RESUME)
                this.f = false
            } else {
                i!!.removeCallbacks(o)
            }
        }
    }

    override val lifecycle: v_2
        get() = this.j

    companion object {
        const val TIMEOUT_MS = 700L

        /**
         * Single shared instance.
         */
        @JvmField
        val t = V_2()
    }
}
