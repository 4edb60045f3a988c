package app.errors

import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.events.CardActionEvent

/**
 * Reports a failure of a background load to its screen: logs it and posts it as a
 * [CardActionEvent] to the LiveData the screen watches for errors. The callers name the same
 * action post, postError, log, logError, report and reportError.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun post(e: Exception, target: MutableLiveData<*>) {
        Log.w(TAG, e)
        val event = CardActionEvent(e)
        val liveData = target as MutableLiveData<Any?>
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.value = event else liveData.postValue(event)
    }

    @JvmStatic fun postError(e: Exception, target: MutableLiveData<*>) = post(e, target)
    @JvmStatic fun log(e: Exception, target: MutableLiveData<*>) = post(e, target)
    @JvmStatic fun logError(e: Exception, target: MutableLiveData<*>) = post(e, target)
    @JvmStatic fun report(e: Exception, target: MutableLiveData<*>) = post(e, target)
    @JvmStatic fun reportError(e: Exception, target: MutableLiveData<*>) = post(e, target)
}
