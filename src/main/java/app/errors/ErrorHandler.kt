package app.errors

import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData

/** Logs a failure and shows its message through the screen's error text LiveData. */
object ErrorHandler {
    @JvmStatic
    fun handle(e: Exception, target: MutableLiveData<String>) {
        Log.w("ErrorHandler", e)
        val message = e.message ?: e.toString()
        if (Looper.myLooper() == Looper.getMainLooper()) target.value = message else target.postValue(message)
    }
}
