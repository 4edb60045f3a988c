// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the calling app is not the host this client has saved.
package com.vk.push.core.base.exception

class HostIsNotMasterException(message: String) : IllegalStateException(message)
