/*
 * Carries one event's uuid, name and key-value data as an immutable value.
 */
package app.core

data class MigrationDtoVer1(
    val uuid: MetricsEventUuid,
    val eventName: String,
    val eventData: Map<String, Any>,
)
