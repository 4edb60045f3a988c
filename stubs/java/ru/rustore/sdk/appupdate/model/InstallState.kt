// Stand-in for the RuStore app-update SDK (ru.rustore.sdk:appupdate), which no registry serves:
// progress of an update download/install, with the status codes of AppUpdateInfo.installStatus.
package ru.rustore.sdk.appupdate.model

class InstallState(
    val installStatus: Int,
    val bytesDownloaded: Long = 0,
    val totalBytesToDownload: Long = 0,
    val installErrorCode: Int = 0,
    val packageName: String = "",
)
