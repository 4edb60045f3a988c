// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// this device's id for the push backend, and the errors met while getting it.
package com.vk.push.core

import kotlinx.coroutines.flow.Flow

interface DeviceIdRepository {
    suspend fun getDeviceId(): String

    fun getDeviceIdBlocking(): String

    val errors: Flow<DeviceIdError>

    class DeviceIdError(val exception: Throwable)
}
