package app.push

/** The push token stored by the push client's file data store. */
data class PushToken(val value: String)

/** The last token sent to the server and whether that delivery succeeded. */
data class DeliveredPushToken(val token: String, val delivered: Boolean)
