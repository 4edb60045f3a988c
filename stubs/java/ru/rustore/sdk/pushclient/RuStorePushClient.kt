// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves and
// whose delivery service can't be reached here: no network; the push token is generated locally
// and kept in the app's preferences, topic subscriptions are kept there too.
package ru.rustore.sdk.pushclient

import android.content.Context
import app.push.PushClientState
import app.pushclient.PushClient
import ru.rustore.sdk.core.tasks.Task

object RuStorePushClient {

    /** Sets up the client; the other calls fail until this has run. */
    @JvmStatic
    fun init(context: Context, projectId: String) {
        PushClient.instance = PushClient(context.applicationContext, projectId)
        PushClientState.isInitialized = true
    }

    @JvmStatic
    fun getToken(): Task<String> = withClient { it.getToken() }

    @JvmStatic
    fun deleteToken(): Task<Unit> = withClient { it.deleteToken() }

    @JvmStatic
    fun subscribeToTopic(topic: String): Task<Unit> = withClient { it.subscribeToTopic(topic) }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String): Task<Unit> = withClient { it.unsubscribeFromTopic(topic) }

    private fun <T> withClient(call: (PushClient) -> Task<T>): Task<T> {
        check(PushClientState.isInitialized) { "RuStorePushClient.init() must be called before accessing its methods." }
        val client = PushClient.instance
        if (client == null) {
            val task = Task<T>()
            task.setException(IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?"))
            return task
        }
        return call(client)
    }
}
