package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.core.AppHelper
import ru.cyvezo.transport.R

/** The push notification channel of the Firebase messages ("sityexport_channel"). */
object NotificationChannelBuilder {
    const val CHANNEL_ID = "sityexport_channel"

    private var channel: NotificationChannel? = null

    /** Builds the channel once; later calls keep the first one. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun prepareChannel() {
        if (channel == null) {
            val name = AppHelper.getAppContext().getString(R.string.default_notification_channel_id)
            channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun buildChannel(): NotificationChannel {
        prepareChannel()
        return channel!!
    }
}
