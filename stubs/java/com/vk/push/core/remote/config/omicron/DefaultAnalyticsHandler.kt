// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the handler used when the app gives none: ignores both events.
package com.vk.push.core.remote.config.omicron

open class DefaultAnalyticsHandler : AnalyticsHandler {
    override fun onCacheHit(dataId: DataId, shouldUpdate: Boolean) {}

    override fun onCacheUpdated(dataId: DataId) {}
}
