// Stand-in for the RuStore app-update SDK (ru.rustore.sdk:appupdate), which no registry serves.
// The store app is not on this machine, so it always answers that no update is available, and
// a flow that is started anyway fails as the SDK does without the store (RuStore not installed).
package ru.rustore.sdk.appupdate.manager

import android.content.Context
import app.rustore.errors.RuStoreStatusException
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager(private val context: Context) {

    private val listeners = LinkedHashSet<InstallStateUpdateListener>()

    fun getAppUpdateInfo(): Task<AppUpdateInfo> = Task<AppUpdateInfo>().also {
        it.setResult(AppUpdateInfo(UPDATE_NOT_AVAILABLE, 0, 0L, context.packageName))
    }

    fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions): Task<Int> =
        Task<Int>().also { it.setException(RuStoreStatusException(2)) }

    fun completeUpdate(options: AppUpdateOptions): Task<Unit> =
        Task<Unit>().also { it.setException(RuStoreStatusException(2)) }

    fun registerListener(listener: InstallStateUpdateListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun unregisterListener(listener: InstallStateUpdateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    companion object {
        const val UPDATE_NOT_AVAILABLE = 1
    }
}
