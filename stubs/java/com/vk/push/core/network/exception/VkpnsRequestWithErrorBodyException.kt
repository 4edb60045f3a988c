// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the backend answered with an error body.
package com.vk.push.core.network.exception

class VkpnsRequestWithErrorBodyException(message: String, code: Int) : VkpnsRequestException(message, code)
