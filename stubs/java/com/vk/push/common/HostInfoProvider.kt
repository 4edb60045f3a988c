// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// where the SDK's backend lives.
package com.vk.push.common

interface HostInfoProvider {
    val host: String
    val scheme: String
    val port: Int? get() = null
}
