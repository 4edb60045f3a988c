/*
 * Records a push-topic subscription in the region's private shared preferences once it succeeds,
 * and logs each failure. Completion of a Play Services task stores the topic under one key, while
 * the SuccessListener path stores it under a separate key, so each channel keeps its own record.
 */
package app.auth

import android.content.Context
import androidx.core.content.edit
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.tasks.FailureListener
import app.tasks.SuccessListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys

internal class TopicSubscribeListener(private val topic: String) : OnCompleteListener<Void?>, SuccessListener<Unit>, FailureListener {
    override fun onComplete(task: Task<Void?>) {
        // A failed task is only logged, and the previously stored topic stays as it was.
        if (!task.isSuccessful) {
            Logger2.log(AppUtils.logger, "LOGIN", "TOPIC $topic SUBSCRIBE FAIL")
            return
        }
        // commit = true writes synchronously, so the topic is persisted before the success line is
        // logged.
        App.appContext.getSharedPreferences(
            SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()),
            Context.MODE_PRIVATE)
            .edit(commit = true) { putString("topic-notification", topic) }
        Logger2.log(AppUtils.logger, "LOGIN", "TOPIC $topic SUBSCRIBE")
    }

    override fun onSuccess(result: Unit) {
        App.appContext.getSharedPreferences(
            SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()),
            Context.MODE_PRIVATE)
            .edit(commit = true) { putString("topic-notification-rustore", topic) }
        Logger2.log(AppUtils.logger, "LOGIN", "TOPIC $topic SUBSCRIBE")
    }

    /**
     * Failure on this channel only logs and leaves preferences untouched.
     */
    override fun onFailure(e: Throwable) {
        Logger2.log(AppUtils.logger, "LOGIN", "TOPIC $topic SUBSCRIBE FAIL")
    }
}
