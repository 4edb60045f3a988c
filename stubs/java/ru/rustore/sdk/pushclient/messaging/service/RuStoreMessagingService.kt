// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves: the
// service an app extends to get push messages. No push delivery exists here, so nothing calls
// these hooks but the app itself (or a test).
package ru.rustore.sdk.pushclient.messaging.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import push.errors.PushException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

abstract class RuStoreMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onDeletedMessages() {}

    open fun onError(errors: List<PushException>) {}
}
