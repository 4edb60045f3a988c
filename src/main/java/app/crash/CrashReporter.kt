package app.crash

import android.util.Log

/** Reports errors that reached a completion callback nobody handles. */
object CrashReporter {
    private const val TAG = "CrashReporter"

    @JvmStatic
    fun report(error: Throwable) {
        Log.e(TAG, error.message ?: error.javaClass.name, error)
    }
}
