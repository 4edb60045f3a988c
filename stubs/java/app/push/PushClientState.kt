// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves:
// whether RuStorePushClient.init has run.
package app.push

object PushClientState {
    @JvmStatic
    @Volatile
    var isInitialized: Boolean = false
}
