// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// receives the answer of an IPC call to a push host.
package com.vk.push.core.base

fun interface AsyncCallback {
    fun onResult(result: AidlResult)
}
