package app.pushconfig

/** Package and public key of the push master host app. */
data class MasterHostConfig(val packageName: String, val publicKey: String)

/** The default master host key. */
data class MasterHostDefaultKey(val key: String)

/** A stored on/off setting (the test mode flag). */
data class FlagResult(val enabled: Boolean)

/** Id of the next push notification. */
data class NotificationIdConfig(val notificationId: Int)
