// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the push host's registration call in test mode.
package com.vk.push.core.test

import com.vk.push.core.base.AsyncCallback

interface TestPushProvider {
    fun registerForPushes(packageName: String, token: String?, callback: AsyncCallback)
}
