// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the interceptors a message passes through, in the order added.
package com.vk.push.common.messaging.interceptor

import com.vk.push.common.messaging.RemoteMessage
import java.util.concurrent.CopyOnWriteArrayList

class PushInterceptorStore {
    private val interceptors = CopyOnWriteArrayList<PushInterceptor>()

    fun addPushInterceptor(interceptor: PushInterceptor) {
        interceptors.add(interceptor)
    }

    /** True when some interceptor consumed the message. */
    fun intercept(message: RemoteMessage): Boolean = interceptors.any { it.intercept(message) }
}
