// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
package com.vk.push.common.messaging.interceptor

interface PushInterceptorStoreProvider {
    fun providePushInterceptorStore(): PushInterceptorStore
}
