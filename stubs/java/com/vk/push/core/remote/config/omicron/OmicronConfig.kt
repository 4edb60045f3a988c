// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// where and how often remote config is fetched. Field names are the ones the SDK's callers read.
package com.vk.push.core.remote.config.omicron

class OmicronConfig(
    /** App id of the data set. */
    @JvmField val a: String,
    /** URL scheme. */
    @JvmField val b: String,
    /** URL authority (host). */
    @JvmField val c: String,
    /** URL path. */
    @JvmField val d: String,
    /** Fingerprints sent with each query. */
    @JvmField val e: List<String>,
    @JvmField val f: AnalyticsHandler,
    /** Update interval, in the data holder's time unit. */
    @JvmField val g: Long,
    @JvmField val h: OmicronEnvironment,
    /** User id sent with each query. */
    @JvmField val k: String?,
)
