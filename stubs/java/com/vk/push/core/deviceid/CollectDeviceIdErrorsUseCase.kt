// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// reports each device id error to the crash reporter.
package com.vk.push.core.deviceid

import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.data.repository.IssueKey

class CollectDeviceIdErrorsUseCase(
    private val repository: DeviceIdRepository,
    /** Where the errors go. */
    @JvmField val b: CrashReporterRepository,
) {
    suspend operator fun invoke() {
        repository.errors.collect { b.nonFatalReport(it.exception, IssueKey.DEVICE_ID_ERROR) }
    }
}
