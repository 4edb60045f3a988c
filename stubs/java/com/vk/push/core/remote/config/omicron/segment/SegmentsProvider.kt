// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the user segments sent with remote config queries.
package com.vk.push.core.remote.config.omicron.segment

interface SegmentsProvider {
    fun getSegments(): Map<String, String>
}
