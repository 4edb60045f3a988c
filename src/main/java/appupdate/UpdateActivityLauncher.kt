package appupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.review.ReviewResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Extra under which the store's screen gets the receiver for its result. */
internal const val EXTRA_RESULT_RECEIVER = "RESULT_RECEIVER"

/**
 * Starts the store's update screen; its result resumes [callback]'s continuation: code 1 with the
 * screen's result code, any other code with Unit once the screen is done.
 */
@Suppress("UNCHECKED_CAST")
internal fun Context.startUpdateActivity(intent: Intent, callback: ReviewResult) {
    val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            val continuation = callback.flow as CancellableContinuation<Any?>
            if (continuation.isActive) {
                continuation.resume(if (callback.code == 1) resultCode else Unit)
            }
        }
    }
    intent.putExtra(EXTRA_RESULT_RECEIVER, receiver)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
