// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// told when cached remote config is used or refreshed.
package com.vk.push.core.remote.config.omicron

interface AnalyticsHandler {
    fun onCacheHit(dataId: DataId, shouldUpdate: Boolean)

    fun onCacheUpdated(dataId: DataId)
}
