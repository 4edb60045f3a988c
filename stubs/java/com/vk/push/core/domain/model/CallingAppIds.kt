// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the ids of an app that called this one over IPC.
package com.vk.push.core.domain.model

data class CallingAppIds(val uid: Int, val pid: Int)
