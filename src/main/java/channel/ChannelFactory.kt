package channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Notification channels of the RuStore push messages. */
object ChannelFactory {
    /** Nothing to set up ahead of [create]; kept as the callers' first step. */
    @JvmStatic
    fun prepare() {}

    /** A channel [id] shown to the user as [name], at the default importance. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(id: String, name: String): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
}
