/*
 * Holds exactly one required, non-null URL string.
 */
package ru.cyvezo.transport.api.models.ticket

data class TicketResponseData(
    val url: String,
)
