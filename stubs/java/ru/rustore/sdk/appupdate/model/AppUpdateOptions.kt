// Stand-in for the RuStore app-update SDK (ru.rustore.sdk:appupdate), which no registry serves:
// how an update is to be installed (0 flexible, 1 immediate, 2 silent).
package ru.rustore.sdk.appupdate.model

class AppUpdateOptions private constructor(val appUpdateType: Int) {

    class Builder {
        private var appUpdateType = 0

        fun appUpdateType(type: Int): Builder = apply { appUpdateType = type }

        fun build(): AppUpdateOptions = AppUpdateOptions(appUpdateType)
    }
}
