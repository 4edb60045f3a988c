/*
 * Immutable record of an integer mode, an optional URL, an optional ID list and a Long time.
 */
package ru.cyvezo.transport.api.models.ticket

data class Ticket(
    val mode: Int,
    val url: String?,
    val uuid: List<String>?,
    val time: Long,
)
