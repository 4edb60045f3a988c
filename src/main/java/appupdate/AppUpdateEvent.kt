package appupdate

/** One analytics event of the update flow: its name and its fields. */
data class AppUpdateEvent(val name: String, val data: Map<String, String>)
