// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the answer of a call to a push host over IPC: data, or an error.
package com.vk.push.core.base

class AidlResult(
    val data: Any?,
    val error: Throwable? = null,
)
