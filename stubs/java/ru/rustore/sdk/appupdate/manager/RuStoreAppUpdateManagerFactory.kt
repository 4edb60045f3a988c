// Stand-in for the RuStore app-update SDK (ru.rustore.sdk:appupdate), which no registry serves.
package ru.rustore.sdk.appupdate.manager

import android.content.Context

object RuStoreAppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): RuStoreAppUpdateManager = RuStoreAppUpdateManager(context)
}
