// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// an id of this client that the backend may tie a push token to.
package com.vk.push.common.clientid

data class ClientId(
    val clientIdValue: String,
    val clientIdType: String,
)
