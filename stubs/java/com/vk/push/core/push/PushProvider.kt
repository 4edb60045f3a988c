// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the push host's registration call.
package com.vk.push.core.push

import com.vk.push.core.base.AsyncCallback

interface PushProvider {
    fun registerForPushes(packageName: String, token: String?, callback: AsyncCallback)
}
