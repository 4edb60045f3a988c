// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves: the
// visible part of a push message.
package ru.rustore.sdk.pushclient.messaging.model

data class Notification(
    val title: String? = null,
    val body: String? = null,
    val channelId: String? = null,
)
