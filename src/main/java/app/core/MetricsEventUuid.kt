package app.core

/** Id of one stored metrics event. */
data class MetricsEventUuid(val value: String)
