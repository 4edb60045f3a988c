// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a push host app: its package name and the public key of its signature.
package com.vk.push.common

data class AppInfo(
    val packageName: String,
    val pubKey: String,
)
