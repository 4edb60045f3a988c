package analytics

import android.content.Context
import android.util.Log
import appupdate.AppUpdateEvent

/**
 * Sends update-flow analytics events for an app. There is no store app here to take them, so
 * each event is written to the log under the app's package.
 */
object EventSender {
    private const val TAG = "UpdateEvents"

    @JvmStatic
    fun send(context: Context, packageName: String, event: AppUpdateEvent) {
        Log.i(TAG, "$packageName: ${event.name} ${event.data}")
    }
}
