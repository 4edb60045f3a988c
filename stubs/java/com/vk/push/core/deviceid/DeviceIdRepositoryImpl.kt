// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a random device id made once and kept in the app's preferences (the SDK shares one between
// host apps through a content provider; there are no other hosts here).
package com.vk.push.core.deviceid

import android.content.Context
import com.vk.push.core.DeviceIdRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.UUID

class DeviceIdRepositoryImpl(private val context: Context) : DeviceIdRepository {
    private val errorFlow = MutableSharedFlow<DeviceIdRepository.DeviceIdError>(extraBufferCapacity = 16)

    override val errors: Flow<DeviceIdRepository.DeviceIdError> get() = errorFlow

    override suspend fun getDeviceId(): String = getDeviceIdBlocking()

    @Synchronized
    override fun getDeviceIdBlocking(): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            if (!prefs.edit().putString(KEY, it).commit()) {
                errorFlow.tryEmit(DeviceIdRepository.DeviceIdError(IllegalStateException("Device id not saved")))
            }
        }
    }

    private companion object {
        const val PREFS = "com.vk.push.deviceid"
        const val KEY = "device_id"
    }
}
