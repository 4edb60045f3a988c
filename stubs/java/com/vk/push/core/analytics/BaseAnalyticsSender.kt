// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// queues analytics events and hands them, one at a time, to [handleEvent]. No analytics backend
// is reachable here, so the base handler logs the event.
package com.vk.push.core.analytics

import com.vk.push.common.Logger
import com.vk.push.common.analytics.BaseAnalyticsEvent
import kotlinx.coroutines.channels.Channel

open class BaseAnalyticsSender(private val logger: Logger) {
    val eventsQueue: Channel<BaseAnalyticsEvent> = Channel(Channel.UNLIMITED)

    fun send(event: BaseAnalyticsEvent) {
        eventsQueue.trySend(event)
    }

    open suspend fun handleEvent(event: BaseAnalyticsEvent) {
        logger.debug("Analytics event ${event.name}: ${event.params}")
    }
}
