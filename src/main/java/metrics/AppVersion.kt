package metrics

/** The installed version name of the app that sends metrics. */
data class AppVersion(val name: String)
