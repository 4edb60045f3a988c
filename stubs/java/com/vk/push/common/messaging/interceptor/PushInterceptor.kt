// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a hook that sees each push message first; true means it handled (consumed) the message.
package com.vk.push.common.messaging.interceptor

import com.vk.push.common.messaging.RemoteMessage

fun interface PushInterceptor {
    fun intercept(message: RemoteMessage): Boolean
}
