// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the backend environment the remote config is read from (its name: RELEASE, DEV, ...).
package com.vk.push.core.remote.config.omicron

interface OmicronEnvironment {
    fun name(): String
}
