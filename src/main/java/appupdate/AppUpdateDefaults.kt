package appupdate

import ru.rustore.sdk.appupdate.model.AppUpdateOptions

/** Options an update runs with when the caller gives none: a flexible (type 0) update. */
class AppUpdateDefaults {
    val options: AppUpdateOptions = AppUpdateOptions.Builder().appUpdateType(0).build()
}
