// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// tells which known push host apps are installed on the device.
package com.vk.push.core.domain.usecase

import android.content.Context
import android.content.pm.PackageManager
import com.vk.push.common.AppInfo

class CheckHostsAvailabilityUseCase(private val context: Context) {
    operator fun invoke(hosts: List<AppInfo>): List<AppInfo> = hosts.filter {
        try {
            context.packageManager.getPackageInfo(it.packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
