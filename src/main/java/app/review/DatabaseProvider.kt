package app.review

import ru.rustore.sdk.metrics.MetricsEvent

/** Turns a review step into the metrics event the analytics repository stores. */
class DatabaseProvider {
    fun map(eventName: String, eventData: Map<String, String> = emptyMap()): MetricsEvent =
        MetricsEvent(eventName, eventData)
}
