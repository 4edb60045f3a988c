package app.analytics

import kotlinx.coroutines.CoroutineScope
import com.vk.push.core.analytics.BaseAnalyticsSender

/**
 * Events are handled one at a time in queue order, and each handleEvent finishes before the next
 * event is taken.
 */
internal val BaseAnalyticsSender.sendEventsCoroutine2: suspend CoroutineScope.() -> Unit
    get() = {
        // Drains the queue for as long as the channel stays open
        for (event in eventsQueue) {
            handleEvent(event)
        }
    }
