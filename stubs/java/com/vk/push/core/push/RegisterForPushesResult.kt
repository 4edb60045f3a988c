// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// what a push host answers to a registration: the push token it issued.
package com.vk.push.core.push

data class RegisterForPushesResult(val pushToken: String)
