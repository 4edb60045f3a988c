/*
 * Receives RuStore push messages and either hands them to the running NewMainActivity or posts a
 * system notification, but only while AppHelper.isPlayServicesMissing() returns true; otherwise
 * messages and tokens are ignored. onMessageReceived pulls the optional nid, oid and number fields
 * from the data payload. When nid is present and NewMainActivity is current, it opens that news
 * item at once, then chooses between an in-app waiting notice and sendNotification.
 * sendNotification packs the same fields as extras into a one-shot PendingIntent for
 * NewMainActivity and posts it on the default channel, creating that channel first on Android O
 * and later.
 */
package ru.cyvezo.transport.utils

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import channel.ChannelFactory

import app.compat.ActivityLauncher

import app.core.AppHelper

import push.errors.PushException

import java.util.Date

import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

import ru.rustore.sdk.pushclient.messaging.model.Notification

import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService

class MyRuStoreMessagingService : RuStoreMessagingService() {
    /**
     * Used as the log tag for every Logger2 call in this service.
     */
    private val TAG = "Intent EXTRAS"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages are handled only when isPlayServicesMissing() is true; in every other case the
        // method returns before logging anything.
        if (!AppHelper.isPlayServicesMissing()) {
            return
        }
        // These stay null or empty when the payload lacks the key or holds an empty value, and
        // sendNotification then leaves the matching extra out.
        var nid: Int? = null
        var oid: Int? = null
        var number = ""

        Logger2.log(
            AppUtils.logger,
            TAG,
            "onMessageReceived"
        )
        try {
            val data = remoteMessage.data

            if (data.containsKey("nid") && !data["nid"].isNullOrEmpty()) {
                Logger2.log(
                    AppUtils.logger,
                    TAG,
                    "Message Data Body: ${data["nid"]}"
                )
                // A non-numeric value makes toInt throw NumberFormatException, which the catch
                // below logs, so no notification is shown for that message.
                val parsedNid = data["nid"]!!.toInt()
                nid = parsedNid
                // This runs before the notification part is even read, so a data-only message with
                // nid still opens the news item.
                val currentActivity = App.currentActivity
                if (currentActivity is NewMainActivity) {
                    // Opens the news item in the running activity
                    currentActivity.loadNews(parsedNid)
                }
            }
            if (data.containsKey("oid") && !data["oid"].isNullOrEmpty()) {
                Logger2.log(
                    AppUtils.logger,
                    TAG,
                    "Message Data Body: ${data["oid"]}"
                )
                // Parsed like nid, so a non-numeric oid also ends in the catch block.
                oid = data["oid"]?.toInt()
            }
            if (data.containsKey("number") && !data["number"].isNullOrEmpty()) {
                Logger2.log(
                    AppUtils.logger,
                    TAG,
                    "Message Data Body: ${data["number"]}"
                )
                number = data["number"] ?: ""
            }

            // Data-only messages stop here, after any news item has been opened.
            val notification: Notification = remoteMessage.notification ?: return
            val messageBody = notification.body
            val messageTitle = notification.title

            Logger2.log(AppUtils.logger, TAG, "Message Notification Body: $messageBody")

            // The system notification is the default; the in-app notice is used only when an
            // activity exists, number is set, that activity is NewMainActivity, the map is enabled
            // and either the home fragment is visible or the transport card is shown.
            if (App.currentActivity == null || number.isEmpty()) {
                sendNotification(messageBody ?: "", messageTitle ?: "", nid, oid, number)
            } else {
                // currentActivity is read again here, so the type check works on the value at this
                // moment.
                val activity = App.currentActivity
                if (activity is NewMainActivity) {
                    if (App.mapEnabled) {
                        if (activity.homeFragment?.isVisible == true || activity.isTransportCardShown()) {
                            Logger2.log(
                                AppUtils.logger,
                                TAG,
                                "showNotificationOperationShow"
                            )
                            activity.showWaitingNotification(number, oid)
                        } else {
                            sendNotification(messageBody ?: "", messageTitle ?: "", nid, oid, number)
                        }
                    } else {
                        sendNotification(messageBody ?: "", messageTitle ?: "", nid, oid, number)
                    }
                } else {
                    sendNotification(messageBody ?: "", messageTitle ?: "", nid, oid, number)
                }
            }
        } catch (e: Exception) {
            // Every failure, including bad numbers in the payload, is logged and printed, never
            // rethrown.
            Logger2.log(AppUtils.logger, TAG, "Error ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * The token is saved only under the same Play Services condition as messages; any exception
     * while saving is discarded.
     */
    override fun onNewToken(token: String) {
        try {
            if (!AppHelper.isPlayServicesMissing()) return
            AppState.savePushToken(token)
        } catch (e: Exception) {
        }

    }

    /**
     * Each reported push error is only printed, with no retry or state change.
     */
    override fun onError(errors: List<PushException>) {
        for (exception in errors) exception.printStackTrace()
    }

    /**
     * Posts a heads-up notification that opens NewMainActivity with the push fields attached; it
     * repeats the Play Services check, so callers from outside onMessageReceived are gated too.
     */
    fun sendNotification(
        messageBody: String,
        messageTitle: String,
        nid: Int?,
        oid: Int?,
        number: String
    ) {
        if (!AppHelper.isPlayServicesMissing()) return
        Logger2.log(AppUtils.logger, TAG, "sendNotification")
        // Seconds since the epoch reduced modulo Int.MAX_VALUE, e.g. 1700000000123 ms gives
        // 1700000000, below 2147483647, so it stays as is; two calls in the same second get the
        // same id and the later notification replaces the earlier one.
        val id = (Date().time / 1000L % Int.MAX_VALUE).toInt()

        val intent = Intent(this, NewMainActivity::class.java)
        // Extras are added only for present values, so NewMainActivity has to treat missing nid,
        // oid and number keys as absent.
        nid?.let {
            intent.putExtra("nid", it)
        }
        oid?.let {
            intent.putExtra("oid", it)
        }
        if (number.isNotEmpty()) {
                intent.putExtra("number", number)
        }
        // CLEAR_TOP brings an existing NewMainActivity to the top instead of stacking another copy
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The notification id doubles as the request code; FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        val pendingIntent = PendingIntent.getActivity(this, id, intent,
            PendingIntent.FLAG_ONE_SHOT or
            PendingIntent.FLAG_IMMUTABLE)

        // The builder and the channel created below use this same id, so the notification lands on
        // that channel.
        val channelId = getString(R.string.default_channel)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val version = android.os.Build.VERSION.SDK_INT
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.small_ic_launcher)
            .setColor(ActivityLauncher.getColor(AppHelper.getAppContext(), R.color.primary))
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating one that already exists does not make a
        // duplicate, so doing it on every call is harmless.
        if (version >= android.os.Build.VERSION_CODES.O) {
            val CHANNEL_ID = channelId
            // prepare() is called right before create(), keeping that order for every channel
            // built here.
            ChannelFactory.prepare()
            val channel = ChannelFactory.create(
                CHANNEL_ID,
                getString(R.string.default_notification_channel_id)
            )
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        notificationManager.notify(id, notification)

        Logger2.log(AppUtils.logger, TAG, "notify OK")
    }

}
