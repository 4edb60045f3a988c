// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves: a
// received push message.
package ru.rustore.sdk.pushclient.messaging.model

data class RemoteMessage(
    val messageId: String? = null,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
)
