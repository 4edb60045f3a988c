package constraints

import androidx.work.Logger

/** Log tag of WorkManager's constraints tracker. */
object ConstraintsTag {
    private val TAG = Logger.tagWithPrefix("WorkConstraintsTracker")

    @JvmStatic
    fun get(): String = TAG
}
