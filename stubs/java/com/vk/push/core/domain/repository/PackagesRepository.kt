// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// facts about this app's package.
package com.vk.push.core.domain.repository

interface PackagesRepository {
    val packageName: String
}
