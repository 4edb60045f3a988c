/*
 * Receives Firebase Cloud Messaging pushes and stores refreshed tokens. onMessageReceived parses
 * the optional "nid", "oid" and "number" data fields, and starts a news load in an open
 * NewMainActivity when "nid" is present. For messages with a notification payload, it either shows
 * an in-app waiting notification or posts a system notification through showNotification. Each of
 * the three methods skips its work when AppHelper reports Play Services missing, and handling
 * errors are logged or ignored rather than rethrown.
 */
package ru.cyvezo.transport.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import a.CoroutineLauncher
import java.util.Date
import app.main.LoadNewsCoroutine
import notification.NotificationChannelBuilder
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import app.compat.ActivityLauncher

/**
 * The platform creates this service and calls its overrides; it keeps no state beyond the log tag.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // GOOGLE PLAY SERVICES ERROR
        if (AppHelper.isPlayServicesMissing()) return

        super.onMessageReceived(remoteMessage)

        try {

        // Each data field passes the same three checks before use: key present, value non-null and
        // text non-empty.
        if (remoteMessage.data.containsKey("nid") && remoteMessage.data["nid"] != null && remoteMessage.data["nid"].toString().isNotEmpty()) {
            Logger2.log(AppUtils.logger, TAG, "Message Data Body: ${remoteMessage.data["nid"]}")
        }

        var nid: Int? = null
        var oid: Int? = null
        var order = ""

            if(remoteMessage.data.containsKey("nid") && remoteMessage.data["nid"] != null && remoteMessage.data["nid"].toString().isNotEmpty()) {
                // toInt throws NumberFormatException on non-numeric text such as "12a"; the outer
                // catch logs it, so no notification is shown for that message.
                nid = (remoteMessage.data["nid"] as String).toInt()

                val activity = App.currentActivity
                // The news load runs only when the current activity is a NewMainActivity, bound to
                // its lifecycle scope; otherwise the id only travels in the notification intent.
                if (activity is NewMainActivity) {
                    CoroutineLauncher.launch(activity.lifecycleScope, null, null, LoadNewsCoroutine(activity, nid!!, null), 3)
                }
            }

            if(remoteMessage.data.containsKey("oid") && remoteMessage.data["oid"] != null && remoteMessage.data["oid"].toString().isNotEmpty()) {
                Logger2.log(AppUtils.logger, TAG, "Message Data Body: ${remoteMessage.data["oid"]}")
                oid = (remoteMessage.data["oid"] as String).toInt()
            }

            if(remoteMessage.data.containsKey("number") && remoteMessage.data["number"] != null && remoteMessage.data["number"].toString().isNotEmpty()) {
                Logger2.log(AppUtils.logger, TAG, "Message Data Body: ${remoteMessage.data["number"]}")
                order = remoteMessage.data["number"] as String
            }

            // Check if message contains a notification payload.
            if (remoteMessage.notification != null) {
                // Data-only messages skip this block, so they post no notification at all.
                Logger2.log(
                    AppUtils.logger,
                    TAG,
                    "Message Notification Body: " + remoteMessage.notification!!.body
                )

                // With an order number and a foreground activity, the message can be shown inside
                // the app instead. This happens when the map is enabled and either the home
                // fragment is visible or the transport card is shown; in that case the method
                // returns without posting a system notification.
                if (App.currentActivity != null &&
                    order.isNotEmpty()) {
                    if (App.currentActivity is NewMainActivity &&
                        App.isMapEnabled) {
                        (App.currentActivity as NewMainActivity).homeFragment?.let {
                            if (it.isVisible) {
                                (App.currentActivity as NewMainActivity).showWaitingNotification(order, oid)
                                return
                            }
                        }

                        if ((App.currentActivity as NewMainActivity).isTransportCardShown()) {
                            (App.currentActivity as NewMainActivity).showWaitingNotification(order, oid)
                            return
                        }
                    }

                    // A missing title or body is shown as empty text.
                    showNotification(
                        remoteMessage.notification!!.body ?: "",
                        remoteMessage.notification!!.title ?: "",
                        nid, oid, order
                    )
                } else {
                    // Messages without an order number, or arriving with no current activity,
                    // always go to the system tray.
                    showNotification(
                        remoteMessage.notification!!.body ?: "",
                        remoteMessage.notification!!.title ?: "",
                        nid, oid, order
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.log(AppUtils.logger, TAG, "Message handling failed: ${e.message}")
        }
    }


    /**
     * The token is stored only when Play Services are available; errors from storing it are
     * ignored.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        try {

            // GOOGLE PLAY SERVICES ERROR
            if (!AppHelper.isPlayServicesMissing()) {
                SecureSettings.pushToken = token
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Builds a tap intent back to NewMainActivity carrying whichever ids are present, and posts a
     * high-priority, auto-cancelling notification with the default sound.
     */
    fun showNotification(body: String, title: String, nid: Int?, oid: Int?, number: String) {
        // GOOGLE PLAY SERVICES ERROR
        if (AppHelper.isPlayServicesMissing()) return

        val intent: Intent

        val date = Date()
        // The id is the current epoch second modulo Integer.MAX_VALUE, so it fits an Int; for
        // example, 5000 ms gives id 5. Two messages in the same second share the id, so the later
        // one replaces the earlier notification and its PendingIntent.
        val id = ((date.time / 1000L) % Integer.MAX_VALUE).toInt()

        intent = Intent(this, NewMainActivity::class.java)

        if (nid != null)
            intent.putExtra("nid", nid)

        if (oid != null)
            intent.putExtra("oid", oid)

        if (number.isNotEmpty())
            intent.putExtra("number", number)

        // CLEAR_TOP finishes any activities above an existing NewMainActivity in the task instead
        // of stacking them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // ONE_SHOT lets the intent fire once, and IMMUTABLE keeps its extras fixed; newer Android
        // versions require a mutability flag here.
        val contextIntent = PendingIntent.getActivity(
            this, id /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(2)

        val notificationManager = this
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = NotificationCompat.Builder(this, "sityexport_channel")
            .setSmallIcon(R.drawable.push_icon).setColor(
                ActivityLauncher.getColor(
                    AppHelper.getAppContext(),
                    R.color.colorNewMainRed
                )
            )
            .setContentTitle(title)
            .setContentText(body).setAutoCancel(true)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(body)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(defaultSoundUri)
            .setContentIntent(contextIntent)
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is prepared and created on every call; creating a channel that already
            // exists does not create a second one.
            NotificationChannelBuilder.prepareChannel()
            notificationManager.createNotificationChannel(NotificationChannelBuilder.buildChannel())
        }

        // Using id here pairs the notification with the PendingIntent request code above.
        notificationManager.notify(id, mBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
