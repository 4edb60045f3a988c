// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// how a read of remote config treats the cache.
package com.vk.push.core.remote.config.omicron

enum class UpdateBehaviour { WAIT_FOR_ACTUAL, CACHE_ONLY, SCHEDULED, DEFAULT }
