// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the device id sent with remote config queries.
package com.vk.push.core.remote.config.omicron.deviceid

interface DeviceIdProvider {
    fun getDeviceId(): String
}
