// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// finds the package and signing key of an app that called over IPC.
package com.vk.push.core.domain.usecase

import android.content.Context
import android.content.pm.PackageManager
import com.vk.push.common.AppInfo
import com.vk.push.core.domain.model.CallingAppIds
import java.security.MessageDigest

class GetCallingAppInfoUseCase(private val context: Context) {
    suspend operator fun invoke(ids: CallingAppIds): Result<AppInfo> = runCatching {
        val pm = context.packageManager
        val packageName = pm.getPackagesForUid(ids.uid)?.firstOrNull()
            ?: error("No package for uid ${ids.uid}")
        @Suppress("DEPRECATION")
        val signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        val key = signatures?.firstOrNull()?.toByteArray()
            ?.let { MessageDigest.getInstance("SHA-256").digest(it) }
            ?.joinToString("") { "%02X".format(it) }
            .orEmpty()
        AppInfo(packageName, key)
    }
}
