package push

/**
 * Defaults for push notifications from the app manifest's meta-data: small icon resource,
 * accent colour and channel id; each is null when the manifest does not declare it.
 */
data class NotificationDefaults(
    val iconRes: Int?,
    val color: Int?,
    val channelId: String?,
)
