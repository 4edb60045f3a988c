package appupdate

import app.core.MetricsComponent

/**
 * Reports which update SDK (name, type, version) the app uses as an "sdkInfo" metrics event:
 * [eventData] gives the event's fields (built by CaseDispatchSupplier kind 19), [metricsTracker]
 * takes the event.
 */
class SdkInfoReporter(
    val eventData: Lazy<Map<String, String>>,
    val metricsTracker: MetricsComponent,
)
