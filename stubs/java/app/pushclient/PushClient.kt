// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves: the
// client behind RuStorePushClient. Nothing goes over the network: the token is a locally
// generated value and topics are a set in the app's preferences.
package app.pushclient

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import java.util.UUID

class PushClient(private val context: Context, val projectId: String) {

    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored token, or a new random one saved for next time. */
    fun getToken(): Task<String> = run {
        synchronized(this) {
            prefs.getString(KEY_TOKEN, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_TOKEN, it).apply()
            }
        }
    }

    fun deleteToken(): Task<Unit> = run { prefs.edit().remove(KEY_TOKEN).apply() }

    fun subscribeToTopic(topic: String): Task<Unit> = run { editTopics { it.add(topic) } }

    fun unsubscribeFromTopic(topic: String): Task<Unit> = run { editTopics { it.remove(topic) } }

    /** Topics this device is subscribed to. */
    fun topics(): Set<String> = prefs.getStringSet(KEY_TOPICS, emptySet()) ?: emptySet()

    private fun editTopics(change: (MutableSet<String>) -> Unit) {
        synchronized(this) {
            val topics = HashSet(topics())
            change(topics)
            prefs.edit().putStringSet(KEY_TOPICS, topics).apply()
        }
    }

    private inline fun <T> run(block: () -> T): Task<T> {
        val task = Task<T>()
        try {
            task.setResult(block())
        } catch (e: Exception) {
            task.setException(e)
        }
        return task
    }

    companion object {
        private const val PREFS = "ru.rustore.sdk.pushclient"
        private const val KEY_TOKEN = "push_token"
        private const val KEY_TOPICS = "topics"

        /** The client set up by RuStorePushClient.init, or null before it. */
        @JvmStatic
        @Volatile
        var instance: PushClient? = null

        /** Same as [instance]; some callers read it under this name. */
        @JvmStatic
        val client: PushClient? get() = instance
    }
}
