// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// SDK feature switches; holds the device id repository they are keyed by.
package com.vk.push.core.feature

import com.vk.push.core.DeviceIdRepository

class FeatureManagerImpl(
    /** The device id source. */
    @JvmField val e: DeviceIdRepository,
)
