/*
 * Suspending wrapper that returns whatever the repository's getDeviceId yields.
 */
package app.update

import com.vk.push.core.deviceid.DeviceIdRepositoryImpl

class DeviceIdFetchLambda(
    private val repository: DeviceIdRepositoryImpl
) {
    suspend operator fun invoke() = repository.getDeviceId()
}
