// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// what a remote config request asks for; version, condition and segments are present when a
// cached data set is to be revalidated.
package com.vk.push.core.remote.config.omicron.retriever

import com.vk.push.core.remote.config.omicron.OmicronEnvironment

class DataQuery private constructor(
    val version: Long?,
    val condition: String?,
    val segments: Map<String, String>,
    val environment: OmicronEnvironment?,
    val userId: String?,
    val fingerprints: List<String>,
) {
    class Builder {
        private var version: Long? = null
        private var condition: String? = null
        private var segments: Map<String, String> = emptyMap()
        private var environment: OmicronEnvironment? = null
        private var userId: String? = null
        private var fingerprints: List<String> = emptyList()

        fun version(value: Long) = apply { version = value }
        fun condition(value: String?) = apply { condition = value }
        fun segments(value: Map<String, String>) = apply { segments = value }
        fun environment(value: OmicronEnvironment?) = apply { environment = value }
        fun userId(value: String?) = apply { userId = value }
        fun fingerprints(value: List<String>) = apply { fingerprints = value }

        fun build() = DataQuery(version, condition, segments, environment, userId, fingerprints)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
