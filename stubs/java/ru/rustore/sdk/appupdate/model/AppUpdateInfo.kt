// Stand-in for the RuStore app-update SDK (ru.rustore.sdk:appupdate), which no registry serves:
// what the store knows about an update of this app. updateAvailability: 0 unknown, 1 none,
// 2 available, 3 in progress; installStatus: 0 unknown, 1 downloaded, 2 downloading, 3 failed,
// 5 pending, 11 (as the app reads it) downloaded and ready.
package ru.rustore.sdk.appupdate.model

class AppUpdateInfo(
    val updateAvailability: Int,
    val installStatus: Int,
    val availableVersionCode: Long,
    val packageName: String,
) {
    /** An info may start one update flow only. */
    @Volatile
    var isUsed: Boolean = false
        private set

    fun markIsUsed() {
        isUsed = true
    }
}
