// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// an optional ads provider plugged into push handling.
package com.vk.push.common.ads

import com.vk.push.common.messaging.interceptor.PushInterceptorStoreProvider
import ru.rustore.sdk.core.tasks.Task

interface SolvoTecProvider {
    fun setEnabled(enabled: Boolean): Task<Boolean>

    fun bind(target: PushInterceptorStoreProvider)
}
