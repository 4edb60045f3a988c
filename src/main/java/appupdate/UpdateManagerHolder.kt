package appupdate

import ru.cyvezo.transport.App
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManagerFactory

/** Holds the app's RuStore update manager, created on first use for the application context. */
class UpdateManagerHolder {
    val manager: RuStoreAppUpdateManager by lazy {
        RuStoreAppUpdateManagerFactory.create(App.appContext)
    }
}
