// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the push interceptor an ads provider adds for messages that open a web page. There is no ads
// backend here, so it consumes nothing and every message goes on to the app.
package solvotec

import com.vk.push.common.component.TopicComponent
import com.vk.push.common.messaging.RemoteMessage
import com.vk.push.common.messaging.interceptor.PushInterceptor

class WebPageClient(val topicComponent: TopicComponent) : PushInterceptor {
    override fun intercept(message: RemoteMessage): Boolean = false
}
