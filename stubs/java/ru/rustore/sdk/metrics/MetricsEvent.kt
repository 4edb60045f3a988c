// Stand-in for the RuStore metrics SDK (ru.rustore.sdk:metrics), which no registry serves: one
// named event with its string parameters.
package ru.rustore.sdk.metrics

data class MetricsEvent(
    val eventName: String,
    val eventData: Map<String, String>,
)
