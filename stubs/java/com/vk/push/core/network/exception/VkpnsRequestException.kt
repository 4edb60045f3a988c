// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the backend answered with an HTTP error.
package com.vk.push.core.network.exception

open class VkpnsRequestException(message: String, val code: Int) : Exception(message)
